// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize), not served here.
package com.google.android.gms.ads

import android.content.Context

/** An ad's size in dp. */
class AdSize(private val width: Int, private val height: Int) {
    fun getWidthInPixels(context: Context): Int = toPixels(context, width)

    fun getHeightInPixels(context: Context): Int = toPixels(context, height)

    /**
     * Negative full-width and auto-height markers are scaled by density too; the Mobile Ads SDK
     * resolves them instead.
     */
    private fun toPixels(context: Context, dp: Int) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
