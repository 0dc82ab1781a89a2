/*
 * Reuses any ready ad that is cached for the slot's prefix as this step's ad.
 */
package com.ads.core.cache.source.backup

import android.content.Context
import com.ads.cache.AdCache
import com.ads.core.cache.source.AdBaseView
import com.ads.core.cache.source.basic.CachedAdLoader

/** Any ready ad cached for the same slot prefix, under whatever key. */
class BackupAdLoader(context: Context) : CachedAdLoader(4) {
    /**
     * The unit id is ignored. The first matching key in the store's iteration order wins, and
     * entries that are not AdBaseView are skipped.
     */
    override fun findKey(unitId: String): String? =
        AdCache.getStore(AdCache.getInstance()).keys().firstOrNull { key ->
            val ad = AdCache.getInstance()[key]
            ad is AdBaseView && ad.prefix == prefix && ad.isReady()
        }
}
