/*
 * Contracts between the waterfall and its ads. AdItem is what a waterfall step loads, and
 * AdCallback is how the ad answers. The other interfaces are capabilities an ad may add so the
 * view code knows how to present it: native assets to bind, a ready-made view, its own full-screen
 * launch, its own choices view, or nothing to bind.
 */
package com.ads.core.cache.source

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

/** A loader of one network type: AdLoader3 keys its loaders by [type] and calls [load] per priority. */
interface AdItem {
    val type: Int
    fun load(unitId: String)
}

/** What an ad reports to the waterfall that requested it. */
interface AdCallback {
    fun onClick()
    fun onShow()
    fun onClose()
    fun onImpression()
    fun onError(error: String)
    /**
     * The ad given may not be the loader that was asked: a cached step hands on an ad it took out
     * of AdCache.
     */
    fun onAdLoaded(ad: AdBaseView)
}

/** An ad that presents itself (full screen) instead of being bound into a view. */
interface SelfLaunchingAd {
    fun show()
}

/** Native assets that BaseAdView and AdIntents read. */
interface NativeAdSource {
    fun getMediaView(): View?
    fun getHeadline(): String?
    fun getBody(): String?
    fun getCallToAction(): String?
    fun getImageUrl(): String?
    fun getImage(): Drawable?
    fun getIconUrl(): String?
    fun getIcon(): Drawable?
    fun getStarRating(): Float
}

/** An ad shown as one ready-made view. */
interface BannerAdSource {
    fun getAdView(): View?
}

/** An ad with nothing to bind into an ad view. */
interface SimpleAdSource

/** An ad that supplies its own choices (privacy) view. */
interface ViewAdSource {
    fun createView(context: Context): View?
}

/** An ad that wraps a network's native ad object. */
interface WrappedNativeAd {
    val wrapped: Any?
}
