/*
 * Callbacks a caller of AdLoader2 gets over one request: sent, loaded or failed, filled into the
 * cache, then clicks and shows of the ad.
 */
package com.ads.cache

import com.ads.core.cache.source.AdItem

/** What a caller of AdLoader2 hears about its request. */
interface AdListener2 {
    /** The request went out to the waterfall. */
    fun onAdRequested()
    fun onAdLoaded(item: AdItem)
    fun onAdFailed(error: String)
    /** An ad is ready and cached under the loader's cache key. */
    fun onAdFilled(item: AdItem)
    fun onAdClicked(item: AdItem)
    fun onAdShown(item: AdItem)
}
