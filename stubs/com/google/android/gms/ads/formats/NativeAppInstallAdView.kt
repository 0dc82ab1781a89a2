// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAppInstallAdView), not served here.
package com.google.android.gms.ads.formats

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The frame of an app-install ad; it adds the icon asset view. */
class NativeAppInstallAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NativeAdView(context, attrs) {

    var iconView: View? = null

    override fun assetViews(): List<View> = super.assetViews() + listOfNotNull(iconView)
}
