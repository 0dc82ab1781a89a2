// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAppInstallAd), not served here.
package com.google.android.gms.ads.formats

import com.google.android.gms.ads.AdListener

/** A native app-install ad; plain ads have no icon and no star rating. */
class NativeAppInstallAd internal constructor(
    headline: CharSequence?,
    body: CharSequence?,
    callToAction: CharSequence?,
    adListener: AdListener?
) : NativeAd(headline, body, callToAction, adListener) {
    val icon: Image? = null
    val starRating: Double? = null

    fun interface OnAppInstallAdLoadedListener {
        fun onAppInstallAdLoaded(ad: NativeAppInstallAd)
    }
}
