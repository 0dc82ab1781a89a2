// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.MediaView), not served here.
package com.google.android.gms.ads.formats

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The frame a native ad's video or main image goes in. */
class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
