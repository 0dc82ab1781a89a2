// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeContentAd), not served here.
package com.google.android.gms.ads.formats

import com.google.android.gms.ads.AdListener

/** A native content ad; it has a logo where an app-install ad has an icon (none in plain ads). */
class NativeContentAd internal constructor(
    headline: CharSequence?,
    body: CharSequence?,
    callToAction: CharSequence?,
    adListener: AdListener?
) : NativeAd(headline, body, callToAction, adListener) {
    val logo: Image? = null

    fun interface OnContentAdLoadedListener {
        fun onContentAdLoaded(ad: NativeContentAd)
    }
}
