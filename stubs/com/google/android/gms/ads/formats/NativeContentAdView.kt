// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeContentAdView), not served here.
package com.google.android.gms.ads.formats

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The frame of a content ad; it adds the logo asset view. */
class NativeContentAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NativeAdView(context, attrs) {

    var logoView: View? = null

    override fun assetViews(): List<View> = super.assetViews() + listOfNotNull(logoView)
}
