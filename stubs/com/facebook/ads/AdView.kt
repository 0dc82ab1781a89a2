// Stand-in for Facebook Audience Network (com.facebook.ads.AdView), not served here.
package com.facebook.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A banner frame; destroy lets go of what it shows. */
class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun destroy() {
        setOnClickListener(null)
        removeAllViews()
    }
}
