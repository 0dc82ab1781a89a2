/*
 * Requests a Google Mobile Ads NativeExpressAdView of a fixed size and reports its lifecycle
 * through the notify methods inherited from AdBaseView. requestAd builds the request, creates and
 * loads the view, and passes the view to notifyLoaded once it loads. getAdView then returns
 * currentAd if it is such a view. destroyAd detaches and destroys a view, and registerView and
 * release add impression and close reports after the base class has done its work.
 */
package com.ads.cache.sdk.base.admob

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.ads.core.cache.source.AdBaseView
import com.ads.core.cache.source.BannerAdSource
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.NativeExpressAdView

class AdmobBannerAd : AdBaseView, BannerAdSource {

    /**
     * Defaults to 280 by 250; the width constructor replaces it with the given width and a fixed
     * height of 320.
     */
    private var adSize = AdSize(280, 250)

    private val context: Context

    constructor(context: Context) {
        this.context = context.applicationContext
    }

    constructor(context: Context, width: Int) {
        this.context = context.applicationContext
        this.adSize = AdSize(width, 320)
    }

    override fun requestAd() {
        val adRequestBuilder = AdRequest.Builder()
        if (testMode) {
            adRequestBuilder.addTestDevice(AdmobTestDevices.getTestDeviceId())
        }
        val request = adRequestBuilder.build()
        // In test mode, a request that does not treat this device as a test device throws instead
        // of loading a live ad.
        if (testMode && !request.isTestDevice(context)) {
            throw RuntimeException("admob add test device faild....")
        }

        val adView = NativeExpressAdView(context).apply {
            adSize = this@AdmobBannerAd.adSize
            adUnitId = this@AdmobBannerAd.adUnitId
            adListener = object : AdListener() {
                override fun onAdClosed() {
                    notifyClosed()
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    // A failed view has its listener cleared and is destroyed before the failure
                    // is reported, so it gets no further callbacks.
                    if (this@apply != null) {
                        adListener = null
                        destroy()
                    }
                    notifyFailed(AdmobTestDevices.getErrorMessage(errorCode))
                }

                // Leaving the application is the only event reported as a click.
                override fun onAdLeftApplication() {
                    notifyClick()
                }

                override fun onAdOpened() {
                }

                override fun onAdLoaded() {
                    // The loaded view is detached from any parent first, because Android will not
                    // add a view that already has a parent to another container.
                    val parentEx = parent
                    if (parentEx is ViewGroup)
                        parentEx.removeView(this@apply)
                    notifyLoaded(this@apply)
                }
            }
            loadAd(request)
        }
    }

    override fun getAdView(): View? {
        val ad = currentAd
        return if (ad is NativeExpressAdView)
            ad
        else
            null
    }

    override fun destroyAd(ad: Any?) {
        // Only NativeExpressAdView values are handled; null or any other object is ignored.
        if (ad != null && ad is NativeExpressAdView) {
            val parent = ad.parent
            if (parent is ViewGroup)
                parent.removeView(ad)
            ad.adListener = null
            ad.destroy()
        }
    }

    override fun registerView(container: View, view: View?, list: List<View>?) {
        super.registerView(container, view, list)
        notifyImpression()
    }

    override fun release() {
        super.release()
        notifyClosed()
    }

    override fun getAdType(): Int {
        return 22
    }
}
