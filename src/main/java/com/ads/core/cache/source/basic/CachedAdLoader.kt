/*
 * Turns a cache lookup into a waterfall step. Subclasses only choose the cache key. requestAd
 * moves the found ad out of AdCache, gives it this step's listener and reports it as loaded.
 */
package com.ads.core.cache.source.basic

import com.ads.cache.AdCache
import com.ads.cache.AdLoader3
import com.ads.core.cache.source.AdBaseView

/**
 * A loader that asks no network: it takes a ready ad out of AdCache (under the key that
 * [findKey] gives for the priority's unit id) and hands it to the waterfall as this step's ad.
 */
abstract class CachedAdLoader(private val adType: Int) : AdBaseView() {

    protected abstract fun findKey(unitId: String): String?

    override fun requestAd() {
        val key = findKey(adUnitId)
        val store = AdCache.getStore(AdCache.getInstance())
        // A null or empty key never reads the store; the failure message then shows that key.
        var hit = if (key.isNullOrEmpty()) null else store.get(key)
        // An AdLoader3 entry stands for its ad, and that ad is what gets checked and handed on.
        if (hit is AdLoader3) hit = hit.ad
        // A cached ad that has expired or never loaded fails the step just like a miss.
        if (hit !is AdBaseView || !hit.isReady()) {
            loadState = 3
            notifyFailed("no cached ad for $key")
            return
        }
        // Moved, not copied: the old key no longer owns (and so cannot destroy) the ad.
        store.remove(key!!)
        // This loader ends idle, because the ad handed on is the cached one and not this loader.
        loadState = 0
        // The cached ad's later clicks and shows now reach this step's listener.
        hit.adListener = adListener
        adListener?.onAdLoaded(hit)
    }

    /** The cached ad is handed on, so this loader holds nothing of its own. */
    override fun destroyAd(ad: Any?) {
        if (ad is AdBaseView) ad.release()
    }

    override fun getAdType() = adType
}

/** The ad cached under the priority's unit id. */
class CacheLoader(context: android.content.Context) : CachedAdLoader(1) {
    override fun findKey(unitId: String) = unitId
}

/** The ad a preloading request left under this slot's cache key. */
class PreloadLoader(context: android.content.Context) : CachedAdLoader(2) {
    override fun findKey(unitId: String) = cacheKey
}

/** The ad cached for this slot at [position]: the key AdLoader2 builds with that placement. */
class PositionLoader(context: android.content.Context, private val position: Int) : CachedAdLoader(3) {
    /**
     * Example: prefix "home", unit "u1" and position 2 give the key "home_u1_2".
     */
    override fun findKey(unitId: String) = prefix + "_" + unitId + "_" + position
}
