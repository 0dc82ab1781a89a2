/*
 * Wraps a required click listener so its dialog is dismissed right after the listener runs.
 */
package com.evdarix.deskclock.ui

import android.support.v7.app.AlertDialog
import android.view.View

internal class DismissAfterClickListener(private val listener: View.OnClickListener, private val dialog: AlertDialog)
    : View.OnClickListener {
    override fun onClick(view: View) {
        listener.onClick(view)
        dialog.dismiss()
    }

}
