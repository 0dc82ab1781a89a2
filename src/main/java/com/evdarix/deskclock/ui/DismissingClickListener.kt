/*
 * Click listener that runs an optional delegate, if any, and then always dismisses the given
 * dialog.
 */
package com.evdarix.deskclock.ui

import android.support.v7.app.AlertDialog
import android.view.View

internal class DismissingClickListener(private val listener: View.OnClickListener?,
                                       private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        listener?.onClick(view)
      dialog.dismiss()
    }
}
