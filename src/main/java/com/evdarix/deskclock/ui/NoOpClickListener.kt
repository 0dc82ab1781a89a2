/*
 * Click listener that does nothing, for buttons that should only dismiss.
 */
package com.evdarix.deskclock.ui

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {}
}
