/*
 * A side ad: loaded by cache key with show and close callbacks, shown for a given time, then
 * hidden.
 */
package com.android.absbase.ui.view

/** A side ad: a small click target that opens the full ad. */
interface AdSidebar {
    interface AdCallback {
        fun onAdShown()
        fun onAdClosed()
    }

    fun loadAd(key: String, callback: AdCallback?)
    fun getAdView(): AdViewActions?
    fun setAdTouchStyle(style: Int)
    fun showAd(totalDuration: Long)
    fun hideAd(notifyClose: Boolean)
}
