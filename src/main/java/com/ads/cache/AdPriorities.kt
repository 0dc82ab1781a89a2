/*
 * A fixed list of three ad card styles, each pairing a layout resource with a style id; the ids
 * run 1 to 3 in list order.
 */
package com.ads.cache

import com.all.`in`.one.R

/** The ad card styles IntentBuilder.applyPriority picks from: a layout and the style's id. */
object AdPriorities {
    class AdPriority(@JvmField val layoutId: Int?, @JvmField val adPriorityId: Int?)

    private val priorities = listOf<AdPriority?>(
        AdPriority(R.layout.sc_layout_style, 1),
        AdPriority(R.layout.ad_style_small, 2),
        AdPriority(R.layout.ad_icon_layout, 3))

    /**
     * Returns the shared read-only list itself, not a copy.
     */
    @JvmStatic
    fun getPriorities(): List<AdPriority?> = priorities
}
