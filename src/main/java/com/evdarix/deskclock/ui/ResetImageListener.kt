/*
 * Animation listener that returns the given icon to identity scale, translation and alpha whenever
 * its animation ends or is cancelled.
 */
package com.evdarix.deskclock.ui

import android.view.View
import android.widget.ImageView

class ResetImageListener(private val layout: MainDropDownMenuLayout, private val imageView: ImageView) : MainDropDownMenuLayout.MenuAnimatorAdapter() {
    override fun onAnimationEnd(view: View) {
        MainDropDownMenuLayout.resetView(imageView)
    }

    override fun onAnimationCancel(view: View) {
        MainDropDownMenuLayout.resetView(imageView)
    }
}
