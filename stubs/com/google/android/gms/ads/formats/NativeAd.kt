// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAd), not served here.
package com.google.android.gms.ads.formats

import android.graphics.drawable.Drawable
import android.net.Uri
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.VideoController

/**
 * A native ad's text assets, held until destroy. Shown in a [NativeAdView], it counts one
 * impression and reports taps on the asset views as clicks to the loader's listener.
 */
abstract class NativeAd internal constructor(
    headline: CharSequence?,
    body: CharSequence?,
    callToAction: CharSequence?,
    internal var adListener: AdListener?
) {
    var headline: CharSequence? = headline
        private set
    var body: CharSequence? = body
        private set
    var callToAction: CharSequence? = callToAction
        private set

    /** The stand-in's plain ads carry no images. */
    val images: List<Image> = emptyList()
    val videoController = VideoController()

    private var view: NativeAdView? = null
    private var impressionCounted = false

    internal fun bind(view: NativeAdView) {
        if (this.view !== view) unbind()
        this.view = view
        view.assetViews().forEach { asset ->
            asset.setOnClickListener {
                adListener?.onAdClicked()
                adListener?.onAdLeftApplication()
            }
        }
        if (view.isAttachedToWindow) countImpression()
    }

    internal fun countImpression() {
        if (impressionCounted) return
        impressionCounted = true
        adListener?.onAdImpression()
    }

    private fun unbind() {
        view?.let { old ->
            old.assetViews().forEach { it.setOnClickListener(null) }
            old.release(this)
        }
        view = null
    }

    /** Releases the view it is shown in, its listener and its assets. */
    fun destroy() {
        unbind()
        adListener = null
        headline = null
        body = null
        callToAction = null
    }

    class Image(val drawable: Drawable?, val uri: Uri?)
}
