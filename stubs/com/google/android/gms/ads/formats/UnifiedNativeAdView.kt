// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.UnifiedNativeAdView), not served here.
package com.google.android.gms.ads.formats

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The frame a unified native ad is shown in. */
class UnifiedNativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
