/*
 * Holds the drop-down menu's ad taken from AdCache for one placement. load must run before
 * prepare, which reports a show only when load found an ad.
 */
package com.evdarix.deskclock.ad

import com.ads.cache.AdCache
import com.ads.cache.AdLoader3
import com.ads.core.cache.source.AdBaseView
import com.h.h.ipblock.AdPresenter

/** The drop-down menu's ad: the one AdCache holds for [placementId]. */
class FlowAdRequest(val placementId: String) {
    var ad: AdBaseView? = null
        private set

    /** Takes the cached ad, out of its loader when the cache holds one. */
    fun load() {
        val cached = AdCache.getInstance().get(placementId)
        // Anything that is not an AdBaseView after unwrapping leaves ad null.
        ad = (if (cached is AdLoader3) cached.ad else cached) as? AdBaseView
    }

    /** Counts the ad as shown, as the dialog ad does. */
    fun prepare() {
        if (ad != null) AdPresenter.getInstance().notifyShow(placementId)
    }
}
