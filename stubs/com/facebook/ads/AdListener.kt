// Stand-in for Facebook Audience Network (com.facebook.ads.AdListener), not served here.
package com.facebook.ads

/** Events of one ad, called on the main thread. */
interface AdListener {
    fun onError(ad: Ad, error: AdError)

    fun onAdLoaded(ad: Ad)

    fun onAdClicked(ad: Ad)

    fun onLoggingImpression(ad: Ad)
}
