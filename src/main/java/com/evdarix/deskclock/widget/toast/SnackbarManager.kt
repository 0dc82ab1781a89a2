/*
 * Keeps a weak reference to the last snackbar shown and dismisses it before showing another, so
 * the manager alone never keeps a snackbar alive.
 */
package com.evdarix.deskclock.widget.toast

import android.support.design.widget.Snackbar
import java.lang.ref.WeakReference

/** Shows one snackbar at a time: a new one replaces the one on screen. */
object SnackbarManager {
    private var current: WeakReference<Snackbar>? = null

    @JvmStatic
    fun show(snackbar: Snackbar) {
        dismiss()
        current = WeakReference(snackbar)
        snackbar.show()
    }

    @JvmStatic
    fun dismiss() {
        current?.get()?.dismiss()
        current = null
    }
}

/** Another name of [SnackbarManager]. */
typealias Toaster = SnackbarManager
