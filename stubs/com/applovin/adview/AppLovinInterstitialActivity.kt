// Stand-in for AppLovin (com.applovin.adview.AppLovinInterstitialActivity), not served here.
package com.applovin.adview

import android.app.Activity

/** The full-screen interstitial; dismiss closes it. */
open class AppLovinInterstitialActivity : Activity() {
    fun dismiss() {
        finish()
    }
}
