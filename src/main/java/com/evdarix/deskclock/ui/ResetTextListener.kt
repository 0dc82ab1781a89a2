/*
 * Animation listener that returns the given label to identity scale, translation and alpha when
 * its animation ends or is cancelled.
 */
package com.evdarix.deskclock.ui

import android.view.View
import android.widget.TextView

class ResetTextListener(private val layout: MainDropDownMenuLayout, private val textView: TextView) : MainDropDownMenuLayout.MenuAnimatorAdapter() {

    override fun onAnimationEnd(view: View) {
        MainDropDownMenuLayout.resetView(textView)
    }

    override fun onAnimationCancel(view: View) {
        MainDropDownMenuLayout.resetView(textView)
    }
}
