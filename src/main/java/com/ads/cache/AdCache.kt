/*
 * Keeps one process-wide map from placement ids to cached ads, loader wrappers and pending
 * requests, and decides when a cached ad is usable, replaced or destroyed. Every replacement or
 * eviction goes through destroyAd, which unwraps an AdLoader3 and releases whatever SDK object it
 * holds. Each request is stored next to its ad under a "request_"-prefixed key, so removing a
 * placement also detaches its pending request. The companion also classifies entries by type, and
 * it recognises and closes full-screen ad activities.
 */
package com.ads.cache

import android.app.Activity
import com.ads.core.cache.source.AdBaseView
import com.ads.cache.sdk.base.admob.AdmobTestDevices
import com.ads.cache.ad.xnetwork.XActivities
import com.ads.cache.ad.vnetwork.VActivities
import com.ads.cache.ad.vnetwork.cleanup.CleanupHandle
import com.ads.cache.ad.qnetwork.QActivities
import com.ads.cache.ad.dnetwork.DActivities
import com.ads.cache.ad.hnetwork.HActivities
import com.ads.cache.ad.znetwork.ZActivities
import com.ads.cache.ad.wnetwork.WActivities
import com.ads.cache.ad.tnetwork.TActivities
import com.ads.cache.ad.fnetwork.FActivities
import com.android.absbase.ui.activity.SuggestActivity
import com.android.absbase.utils.DebugUtils
import com.applovin.adview.AppLovinInterstitialActivity
import com.facebook.ads.AdView
import com.facebook.ads.NativeAd
import com.mopub.mobileads.MoPubView

class AdCache private constructor() {
    private val store = AdStore()

    /**
     * Unwraps an AdLoader3 to its ad. An AdBaseView that reports itself invalid is evicted and
     * destroyed here as a side effect, so a later call for the same id fails at the map check. Any
     * other non-null ad counts as available.
     */
    fun isAvailable(placementId: String?): Boolean {
        if (placementId.isNullOrEmpty()) return false
        if (!store.map.containsKey(placementId)) return false
        var ad: Any? = store.get(placementId) ?: return false
        if (ad is AdLoader3) ad = ad.ad
        if (ad == null) return false
        if (ad is AdBaseView && !ad.isValid()) {
            store.remove(placementId)
            destroyAd(ad)
            return false
        }
        return true
    }

    // True when a cached entry exists but holds no ad or an ad that is no longer valid.
    fun isInvalid(placementId: String?): Boolean {
        // Unlike isAvailable, this never evicts, and a missing entry returns false rather than
        // true.
        var ad: Any? = get(placementId) ?: return false
        if (ad is AdLoader3) ad = ad.ad
        if (ad == null) return true
        if (ad is AdBaseView) return !ad.isValid()
        return false
    }

    /**
     * A null request yields an empty string rather than null. For a cache key such as "home", the
     * request is stored under "request_home" once any earlier request there has been removed and
     * detached, so put finds nothing to destroy. A null or empty key is returned without storing
     * anything.
     */
    fun prepareRequest(request: AdLoader2?): String? {
        if (request == null) return ""
        AdLoader2.load(request)
        val cacheKey = request.cacheKey
        if (!cacheKey.isNullOrEmpty()) {
            val reqKey = requestKey(cacheKey)
            clearRequestRef(reqKey)
            put(reqKey, request)
        }
        return cacheKey
    }

    /**
     * Removes the request stored under reqKey and clears its listener, so a superseded AdLoader2
     * no longer holds it.
     */
    private fun clearRequestRef(reqKey: String?) {
        if (!reqKey.isNullOrEmpty()) {
            val old = store.remove(reqKey)
            if (old is AdLoader2) {
                old.listener = null
            }
        }
    }

    /**
     * Only an AdBaseView entry can be spared, and any other entry is always removed and destroyed.
     * The request key is cleared either way. For example, remove("home", true) with a valid view
     * that is not keep-alive keeps the view but drops "request_home".
     */
    fun remove(placementId: String?, checkAlive: Boolean) {
        if (!placementId.isNullOrEmpty()) {
            // A valid ad that is not marked keep-alive survives a checked removal.
            val canRemove: Boolean = if (checkAlive) {
                val view = store.get(placementId)
                var result = true
                if (view is AdBaseView) {
                    if (!view.keepAlive && view.isValid()) {
                        result = false
                    }
                }
                result
            } else true
            if (canRemove) {
                val ad = store.remove(placementId)
                destroyAd(ad)
            }
            clearRequestRef(requestKey(placementId))
        }
    }

    /**
     * Ignores an empty id or a null ad. The identity check stops a re-put of the same object from
     * destroying the ad that is being stored.
     */
    fun put(placementId: String?, ad: Any?) {
        if (placementId.isNullOrEmpty() || ad == null) return
        val old = store.remove(placementId)
        if (old != null && old !== ad) {
            destroyAd(old)
        }
        store.map[placementId] = ad
    }

    operator fun get(placementId: String?): Any? {
        return if (placementId.isNullOrEmpty()) null else store.get(placementId)
    }

    /**
     * Only an AdBaseView whose loadState equals 4 counts as loaded. Any other entry, such as an
     * AdLoader3 wrapper, returns false, and in debug builds it throws instead.
     */
    fun isLoaded(placementId: String?): Boolean {
        if (placementId.isNullOrEmpty()) return false

        val entry = store.get(placementId)
        var baseView: AdBaseView? = null
        if (entry != null) {
            if (entry is AdBaseView) {
                baseView = entry
            } else {
                if (DebugUtils.isDebug())
                    throw RuntimeException("Type error:" + entry.javaClass.name)
            }
        }
        return baseView != null && baseView.loadState == 4
    }

    companion object {
        private val instance = AdCache()

        fun getInstance(): AdCache {
            return instance
        }

        fun getSharedInstance(): AdCache {
            return instance
        }

        fun getStore(cache: AdCache): AdStore {
            return cache.store
        }

        fun requestKey(placementId: String?): String {
            return "request_" + placementId
        }

        fun getAdType(cacheData: Any?): Int {
            return resolveType(cacheData)
        }

        /**
         * An AdLoader3 is emptied of its ad, listener, iterator and loaders before its inner ad is
         * released. The type checks run in order and the first match returns. Types not listed are
         * left untouched.
         */
        fun destroyAd(ad: Any?) {
            if (ad == null) return
            var release: Any? = ad
            if (ad is AdLoader3) {
                release = ad.ad
                ad.ad?.release()
                ad.ad = null
                ad.listener = null
                ad.requestIterator = null
                ad.loaders.clear()
            }
            if (release is AdBaseView) {
                release.stopLoading()
                release.release()
                return
            }
            if (release is NativeAd) {
                release.unregisterView()
                release.destroy()
                return
            }
            if (release is AdView) {
                release.destroy()
                return
            }
            if (release is MoPubView) {
                release.destroy()
                return
            }
            if (release is CleanupHandle) {
                release.release()
            }
        }

        fun remove(cache: AdCache, placementId: String?) {
            cache.remove(placementId, true)
        }

        fun newRequest(): AdLoader2 {
            return AdLoader2()
        }

        /**
         * A String is treated as a placement id and looked up in the singleton's store. An
         * AdLoader3 is unwrapped to its ad, and a NativeAd maps to 12. Anything unresolved maps to
         * 0, such as an id whose wrapper has no ad yet.
         */
        fun resolveType(ad: Any?): Int {
            if (ad == null) return 0
            var entry = ad
            if (ad is String) {
                entry = AdCache.getStore(AdCache.getInstance()).get(ad)
            }
            if (entry is AdBaseView) {
                return entry.type
            }
            if (entry is AdLoader3) {
                entry = entry.ad
            }
            if (entry != null) {
                if (entry is AdBaseView) {
                    return entry.type
                } else if (entry is NativeAd) {
                    return 12
                }
            }
            return 0
        }

        /**
         * Stops at the first check that matches.
         */
        fun isAdActivity(activity: Activity): Boolean {
            if (activity is SuggestActivity) return true
            if (AdmobTestDevices.isMatch(activity)) return true
            if (XActivities.isMatch(activity)) return true
            if (VActivities.isMatch(activity)) return true
            if (QActivities.isMatch(activity)) return true
            // This check takes no activity and its result does not decide the outcome.
            DActivities.isMatch()
            if (HActivities.isMatch(activity)) return true
            if (ZActivities.isMatch(activity)) return true
            if (WActivities.isMatch(activity)) return true
            if (TActivities.isMatch(activity)) return true
            FActivities.isMatch()
            return false
        }

        /**
         * Returns true only when a close was issued on an ad activity that was not already
         * finishing. The AppLovin interstitial is dismissed through its own call instead of being
         * finished. Exceptions are swallowed and printed only in debug builds.
         */
        fun closeAdActivity(activity: Activity?): Boolean {
            if (activity == null) return false
            if (!isAdActivity(activity)) return false
            try {
                if (!activity.isFinishing) {
                    if (activity is AppLovinInterstitialActivity) {
                        activity.dismiss()
                    } else {
                        activity.finish()
                    }
                    return true
                }
            } catch (e: Exception) {
                if (DebugUtils.isDebug()) {
                    e.printStackTrace()
                }
            }
            return false
        }
    }
}
