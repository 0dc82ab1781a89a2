// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAdView), not served here.
package com.google.android.gms.ads.formats

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** The frame a native ad is shown in; its asset views report taps as the ad's clicks. */
abstract class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var imageView: View? = null
    var mediaView: MediaView? = null

    private var nativeAd: NativeAd? = null

    fun setNativeAd(ad: NativeAd) {
        nativeAd = ad
        ad.bind(this)
    }

    internal open fun assetViews(): List<View> =
        listOfNotNull(headlineView, bodyView, callToActionView, imageView, mediaView)

    internal fun release(ad: NativeAd) {
        if (nativeAd === ad) nativeAd = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        nativeAd?.countImpression()
    }
}
