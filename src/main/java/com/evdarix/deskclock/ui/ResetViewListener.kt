/*
 * Animation listener that resets the whole menu layout's transform and alpha once an animation
 * ends or is cancelled.
 */
package com.evdarix.deskclock.ui

import android.view.View

class ResetViewListener(private val layout: MainDropDownMenuLayout) : MainDropDownMenuLayout.MenuAnimatorAdapter() {
    override fun onAnimationEnd(view: View) {
        MainDropDownMenuLayout.resetView(layout)
    }

    override fun onAnimationCancel(view: View) {
        MainDropDownMenuLayout.resetView(layout)
    }
}
