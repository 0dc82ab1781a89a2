// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener), not served here.
package com.google.android.gms.ads

/** Events of one ad; the stand-in views and loaders call these on the main thread. */
abstract class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(errorCode: Int) {}

    open fun onAdImpression() {}

    open fun onAdClicked() {}

    open fun onAdOpened() {}

    open fun onAdLeftApplication() {}

    open fun onAdClosed() {}
}
