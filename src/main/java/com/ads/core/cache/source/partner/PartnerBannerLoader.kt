/*
 * Adapts a MoPub banner to AdBaseView. Each request builds a MoPubView for the unit. Its load
 * callback stores the view as currentAd, getAdView returns it for display, and destroyAd destroys
 * it.
 */
package com.ads.core.cache.source.partner

import android.content.Context
import android.view.View
import com.ads.core.cache.source.AdBaseView
import com.ads.core.cache.source.BannerAdSource
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

/** Adapter for the mediation partner (MoPub) banner (type 31). */
class PartnerBannerLoader(context: Context) : AdBaseView(), BannerAdSource {
    private val context = context.applicationContext

    override fun requestAd() {
        // A new banner view is built for every request.
        val view = MoPubView(context)
        view.adUnitId = adUnitId
        view.bannerAdListener = object : MoPubView.BannerAdListener {
            override fun onBannerLoaded(banner: MoPubView) = notifyLoaded(banner)
            override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode) {
                // A failed view never becomes currentAd, so it is destroyed here rather than by
                // release.
                banner.destroy()
                notifyFailed("mopub:$errorCode")
            }
            override fun onBannerClicked(banner: MoPubView) = notifyClick()
        }
        view.loadAd()
    }

    /**
     * Null until a banner has loaded.
     */
    override fun getAdView(): View? = currentAd as? MoPubView

    /** The banner view counts its own clicks; it is shown once registered. */
    override fun registerView(container: View, view: View?, list: List<View>?) = notifyImpression()

    override fun destroyAd(ad: Any?) {
        if (ad is MoPubView) ad.destroy()
    }

    override fun getAdType() = 31
}

/**
 * The native and interstitial names resolve to this banner class.
 */
typealias PartnerNativeLoader = PartnerBannerLoader
typealias PartnerInterstitialLoader = PartnerBannerLoader
