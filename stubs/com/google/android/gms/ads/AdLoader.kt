// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdLoader), not served here.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeContentAd

/**
 * Loads native ads for one ad unit. Each request is answered on the main thread: with no unit id
 * (or no format asked for) the listener hears [AdRequest.ERROR_CODE_INVALID_REQUEST]; otherwise a
 * plain ad built from the request (the unit id as headline, a body line and a call to action) goes
 * to the content-ad listener, or to the app-install listener when only that one is set.
 */
class AdLoader private constructor(
    private val context: Context,
    private val adUnitId: String?,
    private val contentAdListener: NativeContentAd.OnContentAdLoadedListener?,
    private val appInstallAdListener: NativeAppInstallAd.OnAppInstallAdLoadedListener?,
    private val adListener: AdListener?,
    private val options: NativeAdOptions?
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadAd(request: PublisherAdRequest) {
        val body = if (request.isTestDevice(context)) "Test ad" else "Sponsored"
        // Answered locally, and the stored NativeAdOptions are never read; the Mobile Ads SDK
        // requests the ad and applies them.
        mainHandler.post {
            val unitId = adUnitId
            when {
                unitId.isNullOrEmpty() -> adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST)
                // The content listener wins whenever both are set; the Mobile Ads SDK hands over
                // whichever format the served ad has.
                contentAdListener != null ->
                    contentAdListener.onContentAdLoaded(NativeContentAd(unitId, body, "Learn more", adListener))
                appInstallAdListener != null ->
                    appInstallAdListener.onAppInstallAdLoaded(NativeAppInstallAd(unitId, body, "Install", adListener))
                else -> adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST)
            }
        }
    }

    class Builder(context: Context, private val adUnitId: String?) {
        private val context = context.applicationContext ?: context
        private var contentAdListener: NativeContentAd.OnContentAdLoadedListener? = null
        private var appInstallAdListener: NativeAppInstallAd.OnAppInstallAdLoadedListener? = null
        private var adListener: AdListener? = null
        private var options: NativeAdOptions? = null

        fun forContentAd(listener: NativeContentAd.OnContentAdLoadedListener): Builder {
            contentAdListener = listener
            return this
        }

        fun forAppInstallAd(listener: NativeAppInstallAd.OnAppInstallAdLoadedListener): Builder {
            appInstallAdListener = listener
            return this
        }

        fun withAdListener(listener: AdListener?): Builder {
            adListener = listener
            return this
        }

        fun withNativeAdOptions(options: NativeAdOptions?): Builder {
            this.options = options
            return this
        }

        fun build() = AdLoader(context, adUnitId, contentAdListener, appInstallAdListener, adListener, options)
    }
}
