// Stand-in for Facebook Audience Network (com.facebook.ads.AdChoicesView), not served here.
package com.facebook.ads

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView

/** The AdChoices mark of a native ad: a label, held by the ad until its unregisterView. */
class AdChoicesView(context: Context, nativeAd: NativeAd?, expandable: Boolean) : FrameLayout(context) {
    init {
        // A text label only; Audience Network's view shows the AdChoices icon.
        addView(TextView(context).apply { text = if (expandable) "AdChoices" else "i" })
        nativeAd?.register(this)
    }
}
