/*
 * Adapts the Audience Network native ad to AdBaseView. requestAd builds and loads a NativeAd whose
 * callbacks feed notifyLoaded, notifyFailed, notifyClick and notifyImpression. The NativeAdSource
 * getters read assets from the loaded ad, registerView lets the SDK track the views, and destroyAd
 * unregisters and frees the ad.
 */
package com.ads.core.cache.source.facebook

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.ads.core.cache.source.AdBaseView
import com.ads.core.cache.source.NativeAdSource
import com.ads.core.cache.source.WrappedNativeAd
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.NativeAd

/** Adapter for a Facebook Audience Network native ad (type 12). */
class FacebookNativeLoader(context: Context) : AdBaseView(), NativeAdSource, WrappedNativeAd {
    /**
     * Only the application context is kept, not the context passed in.
     */
    private val context = context.applicationContext

    override val wrapped: Any?
        get() = currentAd

    override fun requestAd() {
        // Each request makes a new NativeAd.
        val nativeAd = NativeAd(context, adUnitId)
        nativeAd.setAdListener(object : AdListener {
            override fun onError(ad: Ad, error: AdError) {
                // A failed ad never reaches currentAd, so release would not free it; it is
                // destroyed here instead.
                nativeAd.destroy()
                notifyFailed("facebook:" + error.errorMessage)
            }

            // Stores the NativeAd object itself, which the getters and registerView cast back.
            override fun onAdLoaded(ad: Ad) = notifyLoaded(nativeAd)
            override fun onAdClicked(ad: Ad) = notifyClick()
            override fun onLoggingImpression(ad: Ad) = notifyImpression()
        })
        nativeAd.loadAd()
    }

    /** The network counts clicks on the registered views itself. */
    override fun registerView(container: View, view: View?, list: List<View>?) {
        // Nothing is registered before a load. The single view is registered after the views in
        // the list, and AdBaseView's own click listeners are not set.
        val ad = currentAd as? NativeAd ?: return
        ad.registerViewForInteraction(container, (list.orEmpty() + listOfNotNull(view)))
    }

    override fun destroyAd(ad: Any?) {
        if (ad is NativeAd) {
            ad.unregisterView()
            ad.destroy()
        }
    }

    override fun getAdType() = 12

    /**
     * Null before a load or after release, so every getter then returns null, and the rating
     * returns 0.
     */
    private val ad get() = currentAd as? NativeAd
    /**
     * No media view or drawables are supplied; images are offered only as URLs.
     */
    override fun getMediaView(): View? = null
    override fun getHeadline() = ad?.adTitle
    override fun getBody() = ad?.adBody
    override fun getCallToAction() = ad?.adCallToAction
    override fun getImageUrl() = ad?.adCoverImage?.url
    override fun getImage(): Drawable? = null
    override fun getIconUrl() = ad?.adIcon?.url
    override fun getIcon(): Drawable? = null
    override fun getStarRating() = ad?.adStarRating?.value?.toFloat() ?: 0f
}

/**
 * The interstitial name resolves to this native adapter.
 */
typealias FacebookInterstitialLoader = FacebookNativeLoader
/** The Activity is the context the native ad is requested with. */
typealias ActivityLoader = FacebookNativeLoader
