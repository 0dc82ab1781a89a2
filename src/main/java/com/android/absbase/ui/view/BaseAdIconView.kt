/*
 * Wraps one BaseAdView, inflated from the icon layout, in a FrameLayout. Code can then create it
 * from a Context alone, and reach the inner view's actions and action listener through this
 * wrapper.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.all.`in`.one.R

/** A BaseAdView in the small icon layout, made from code. */
class BaseAdIconView(context: Context) : FrameLayout(context) {
    private val adView = LayoutInflater.from(context).inflate(R.layout.ad_icon_layout, this, false) as BaseAdView

    init {
        addView(adView)
    }

    val adViewInterface: AdViewActions
        get() = adView.adViewInterface

    fun setOnActionListener(listener: AdViewHolder.OnActionListener) = adView.setOnActionListener(listener)
}
