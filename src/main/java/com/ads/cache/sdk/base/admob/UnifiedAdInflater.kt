/*
 * An ad that builds its network's own ad view around the views of an ad layout; the result may be
 * null.
 */
package com.ads.cache.sdk.base.admob

import android.content.Context
import android.view.View
import com.android.absbase.ui.view.AdViewActions

/** An ad that wraps the views of an ad layout in its network's own ad view. */
interface UnifiedAdInflater {
    fun createAdView(context: Context, viewActions: AdViewActions?): View?
}
