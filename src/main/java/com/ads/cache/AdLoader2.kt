/*
 * Builds and runs one ad request for a slot. The add methods line up AdItem sources in a list.
 * load then forms a cache key from prefix, unitId, placement and optional suffix, and reuses a
 * ready cached view when a listener is set. Otherwise it hands every source to a fresh AdLoader3
 * and starts it on the placement's priorities from AdPriorityManager. LoaderCallback receives the
 * outcome, moves the loader's state, stores filled ads in AdCache, counts daily shows in
 * AdShowStats and preferences, and forwards each event to the caller's listener. Configure with
 * the setters and adders first, then call load.
 */
package com.ads.cache

import android.app.Activity
import android.content.Context
import com.analytics.EventTracker
import com.android.absbase.helper.logging.Logger
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.PrefsStore
import com.android.absbase.utils.TimeUtils
import com.ads.core.cache.source.AdBaseView
import com.ads.core.cache.source.AdItem
import com.ads.core.cache.source.SelfLaunchingAd
import com.ads.core.cache.source.admob.AdmobBannerBackupLoader
import com.ads.core.cache.source.admob.AdmobBannerLoader
import com.ads.core.cache.source.admob.AdmobInterstitialLoader
import com.ads.core.cache.source.admob.AdmobNativeLoader
import com.ads.core.cache.source.backup.BackupAdLoader
import com.ads.core.cache.source.basic.CacheLoader
import com.ads.core.cache.source.basic.PositionLoader
import com.ads.core.cache.source.basic.PreloadLoader
import com.ads.core.cache.source.facebook.ActivityLoader
import com.ads.core.cache.source.facebook.FacebookInterstitialLoader
import com.ads.core.cache.source.facebook.FacebookNativeLoader
import com.ads.core.cache.source.house.HouseAdLoader
import com.ads.core.cache.source.house.HouseInterstitialLoader
import com.ads.core.cache.source.offer.OfferWallLoader
import com.ads.core.cache.source.partner.PartnerBannerLoader
import com.ads.core.cache.source.partner.PartnerInterstitialLoader
import com.ads.core.cache.source.partner.PartnerNativeLoader
import com.ads.core.cache.source.promo.PromoAdLoader
import com.ads.core.cache.source.video.VideoAdLoader
import com.ads.core.cache.source.web.WebAdLoader
import com.ads.core.cache.source.web.WebInterstitialLoader
import com.ads.config.model.Priority
import com.ads.core.config.runtime.AdPriorityManager
import java.util.ArrayList

class AdLoader2 {

    /**
     * Holds one of the STATE_ constants, starting at STATE_IDLE; isReady tests it only against
     * STATE_READY.
     */
    private var state = STATE_IDLE

    /**
     * Set to true only when load hands a cached ready view to the listener instead of requesting.
     */
    private var waitingForCache: Boolean = false

    /**
     * While false, load first looks in AdCache under cacheKey.
     */
    private var skipCache: Boolean = false

    /**
     * Written in milliseconds at the end of each load that passes the unitId check and does not
     * reuse a cached ad.
     */
    private var lastRequestTime: Long = 0

    fun isReady(): Boolean {
        return state == STATE_READY
    }

    @JvmField
    var listener: AdListener2? = null

    /**
     * Rebuilt by every load; filled ads are stored in and read back from AdCache under this key.
     */
    @JvmField
    var cacheKey: String = ""

    private var unitId: String = ""
    private var suffix: String = ""
    private var prefix: String = ""

    /**
     * Goes into the cache key and into the show-statistics keys; it is -1 until set.
     */
    @JvmField
    var placement: Int = -1

    /**
     * The order of adding is kept in the array handed to AdLoader3, and nothing removes
     * duplicates, so adding the same kind twice puts two sources in the list.
     */
    @JvmField
    val loaders = ArrayList<AdItem>(12)

    fun setPrefix(value: String): AdLoader2 {
        this.prefix = value
        return this
    }

    fun addLoader(context: Context, position: Int): AdLoader2 {
        this.loaders.add(PositionLoader(context, position))
        return this
    }

    fun addCacheLoader(context: Context): AdLoader2 {
        this.loaders.add(CacheLoader(context))
        return this
    }

    fun addPreloader(context: Context): AdLoader2 {
        this.loaders.add(PreloadLoader(context))
        return this
    }

    fun addAdmobLoader(context: Context, priority: Int): AdLoader2 {
        this.loaders.add(AdmobNativeLoader(context, priority))
        return this
    }

    fun addAdmobInterstitialLoader(context: Context): AdLoader2 {
        this.loaders.add(AdmobInterstitialLoader(context))
        return this
    }

    /**
     * Each banner call adds two sources, the banner and then its backup.
     */
    fun addAdmobBannerLoader(context: Context): AdLoader2 {
        this.loaders.add(AdmobBannerLoader(context))
        this.loaders.add(AdmobBannerBackupLoader(context))
        return this
    }

    fun addAdmobBannerLoader(context: Context, priority: Int): AdLoader2 {
        this.loaders.add(AdmobBannerLoader(context, priority))
        this.loaders.add(AdmobBannerBackupLoader(context))
        return this
    }

    fun addFacebookLoader(context: Context): AdLoader2 {
        this.loaders.add(FacebookNativeLoader(context))
        return this
    }

    fun addActivityLoader(activity: Activity): AdLoader2 {
        this.loaders.add(ActivityLoader(activity))
        return this
    }

    fun addFacebookInterstitialLoader(context: Context): AdLoader2 {
        this.loaders.add(FacebookInterstitialLoader(context))
        return this
    }

    fun addPartnerNativeLoader(context: Context): AdLoader2 {
        this.loaders.add(PartnerNativeLoader(context))
        return this
    }

    fun addPartnerBannerLoader(context: Context): AdLoader2 {
        this.loaders.add(PartnerBannerLoader(context))
        return this
    }

    fun addPartnerInterstitialLoader(context: Context): AdLoader2 {
        this.loaders.add(PartnerInterstitialLoader(context))
        return this
    }

    fun addHouseAdLoader(context: Context): AdLoader2 {
        this.loaders.add(HouseAdLoader(context))
        return this
    }

    fun addHouseInterstitialLoader(context: Context): AdLoader2 {
        this.loaders.add(HouseInterstitialLoader(context))
        return this
    }

    fun addWebAdLoader(context: Context): AdLoader2 {
        this.loaders.add(WebAdLoader(context))
        return this
    }

    fun addVideoAdLoader(context: Context): AdLoader2 {
        this.loaders.add(VideoAdLoader(context))
        return this
    }

    fun addOfferWallLoader(context: Context): AdLoader2 {
        this.loaders.add(OfferWallLoader(context))
        return this
    }

    fun addWebInterstitialLoader(context: Context): AdLoader2 {
        this.loaders.add(WebInterstitialLoader(context))
        return this
    }

    fun addPromoAdLoader(context: Context): AdLoader2 {
        this.loaders.add(PromoAdLoader(context))
        return this
    }

    fun addBackupAdLoader(context: Context): AdLoader2 {
        this.loaders.add(BackupAdLoader(context))
        return this
    }

    /**
     * Adds each kind once in a fixed order; ActivityLoader is added only when the context is an
     * Activity, so an application context gets one source fewer.
     */
    fun addAllLoaders(context: Context): AdLoader2 {
        this.addLoader(context, 320)

        this.addCacheLoader(context)

        this.addPreloader(context)

        this.addAdmobLoader(context, 300)

        this.addAdmobInterstitialLoader(context)

        this.addAdmobBannerLoader(context, 300)

        this.addFacebookLoader(context)

        if (context is Activity) {
            this.addActivityLoader(context)
        }

        this.addFacebookInterstitialLoader(context)

        this.addPartnerNativeLoader(context)
        this.addPartnerBannerLoader(context)
        this.addPartnerInterstitialLoader(context)

        this.addHouseAdLoader(context)
        this.addHouseInterstitialLoader(context)

        this.addWebAdLoader(context)
        this.addVideoAdLoader(context)
        this.addOfferWallLoader(context)
        this.addWebInterstitialLoader(context)
        this.addPromoAdLoader(context)
        this.addBackupAdLoader(context)

        return this
    }

    // The drop-down menu's loaders: the slot's cached ad, AdMob native, Facebook native, AdMob banner.
    fun addTimedLoader(context: Context): AdLoader2 = addCacheLoader(context)

    fun addRetryLoader(context: Context): AdLoader2 = addAdmobLoader(context, 300)

    fun addFallbackLoader(context: Context): AdLoader2 = addFacebookLoader(context)

    fun addLastLoader(context: Context): AdLoader2 = addAdmobBannerLoader(context, 300)

    /**
     * load fails at once through the listener's onAdFailed while this stays empty.
     */
    fun setUnitId(value: String): AdLoader2 {
        this.unitId = value
        return this
    }

    fun setSuffix(value: String): AdLoader2 {
        this.suffix = value
        return this
    }

    /**
     * The companion runs the request and reaches the loader's private fields directly, which is
     * why load takes the loader as an argument.
     */
    companion object SourceReporter {
        private const val STATE_IDLE = 0
        private const val STATE_LOADING = 2
        private const val STATE_FILLED = 5
        private const val STATE_CLICKED = 4
        private const val STATE_SHOWN = 3
        private const val STATE_READY = 1

        /**
         * Sends one analytics event whose label joins unitId and action, for example "u1_fill"; a
         * null unitId gives "_fill".
         */
        @JvmStatic
        fun reportSource(unitId: String?, action: String) {
            EventTracker.track("ad", "source", "entrance", "${unitId ?: ""}_$action")
        }

        /**
         * Must run after the builder calls, because the cache key, the sources' wiring and the
         * request all come from the loader's fields as they stand at this moment.
         */
        @JvmStatic
        fun load(loader: AdLoader2) {
            if (loader.unitId.isEmpty()) {
                loader.listener?.onAdFailed("unit id is null")
                return
            }

            loader.state = STATE_LOADING

            // With prefix "feed", unitId "u1", placement 2 and suffix "top" the key is
            // "feed_u1_2_top"; an empty suffix gives "feed_u1_2", and an unset prefix and
            // placement give "_u1_-1".
            loader.cacheKey = loader.prefix + "_" + loader.unitId + "_" + loader.placement
            if (loader.suffix.isNotEmpty()) loader.cacheKey += "_" + loader.suffix

            val wrapper = LoaderCallback(loader)

            if (!loader.skipCache) {
                val ad = AdCache.getInstance().get(loader.cacheKey)
                if (ad != null) {
                    var valid = true
                    // The cached view's listener is pointed at this loader's callback so that
                    // later clicks and shows still update state and statistics. The caller's
                    // listener gets onAdFilled directly, without another cache put or fill report.
                    if (ad is AdBaseView) {
                        if (ad.isReady()) {
                            loader.waitingForCache = true
                            ad.adListener = ad.ForwardingListener(wrapper)
                            val listener = loader.listener
                            if (listener != null) {
                                loader.state = STATE_READY
                                listener.onAdFilled(ad)
                                valid = false
                            }
                        }
                    }

                    // Any other cached entry, whether a non-view ad, a view that isn't ready, or a
                    // ready one with no listener, is removed and a new request follows.
                    if (valid) {
                        AdCache.getInstance().remove(loader.cacheKey, false)
                    } else {
                        return
                    }
                }
            }

            val loader3 = AdLoader3(loader.unitId)
            if (loader.loaders.size > 0) {
                val ads = loader.loaders.toTypedArray()
                // Only AdBaseView sources are wired: their events go to loader3, and they carry
                // this request's prefix and cache key.
                for (ad in ads) {
                    if (ad is AdBaseView) {
                        ad.adListener = loader3
                        ad.prefix = loader.prefix
                        ad.cacheKey = loader.cacheKey
                    }
                }
                loader3.addLoaders(ads)
            }

            loader3.listener = wrapper
            // Without a placement id on loader3 no request starts and the listener gets no further
            // call here; the request time and report below still run.
            if (loader3.placementId.isNullOrEmpty()) {
                if (DebugUtils.isDebug()) {
                    Logger.d(loader3.className, "id is null...")
                }
            } else {
                // Errors are collected afresh for each request, and a null priority list becomes
                // an empty iterator so loadNext gets an iterator rather than null.
                loader3.errors = StringBuilder()
                val priorities = AdPriorityManager.getInstance().getPriorities(loader3.placementId!!)
                loader3.requestIterator = priorities?.iterator()
                    ?: ArrayList<Priority?>().iterator()
                wrapper.onAdRequested()
                loader3.loadNext()
            }

            loader.lastRequestTime = System.currentTimeMillis()
            reportSource(loader.unitId, "request")
        }
    }

    /**
     * Receives the results of every AdLoader3 request and the events of a reused cached view; each
     * method updates the owning loader's state or records and forwards the event to the loader's
     * listener.
     */
    class LoaderCallback internal constructor(loader: AdLoader2) : AdListener2 {

        private val loader: AdLoader2 = loader

        override fun onAdRequested() {
            loader.listener?.onAdRequested()
        }

        /**
         * The state returns to STATE_LOADING, so isReady stays false after a failure.
         */
        override fun onAdFailed(message: String) {
            loader.state = STATE_LOADING
            loader.listener?.onAdFailed(message)
        }

        /**
         * A normal ad reaches the listener twice: first through onAdLoaded in STATE_FILLED, then
         * through onAdFilled once it is cached, in STATE_READY.
         */
        override fun onAdLoaded(ad: AdItem) {
            loader.state = STATE_FILLED
            loader.listener?.onAdLoaded(ad)
            if (ad is SelfLaunchingAd) {
                // The ad goes to destroyAd right after the listener returns, so a listener must
                // use it inside onAdLoaded.
                AdCache.destroyAd(ad)
            } else onAdFilled(ad)
        }

        /**
         * Caching under cacheKey lets the next load for the same slot reuse this ad.
         */
        override fun onAdFilled(ad: AdItem) {
            AdCache.getInstance().put(loader.cacheKey, ad)
            loader.state = STATE_READY
            loader.listener?.onAdFilled(ad)
            reportSource(loader.unitId, "fill")
        }

        /**
         * The click is reported after the listener returns.
         */
        override fun onAdClicked(ad: AdItem) {
            loader.listener?.onAdClicked(ad)
            reportSource(loader.unitId, "click")
            loader.state = STATE_CLICKED
        }

        /**
         * Keeps a per-day show count and a last show time for the slot. Each is held in
         * AdShowStats.counters and saved to preferences; memory is read first and preferences only
         * on a miss.
         */
        override fun onAdShown(ad: AdItem) {
            loader.state = STATE_SHOWN

            val timesCtr = AdShowStats.getInstance()
            val pos = loader.placement
            val unitId = loader.unitId
            val prefix = loader.prefix
            val suffix = loader.suffix

            val now = System.currentTimeMillis()
            val timeCacheKey = AdShowStats.key(pos, unitId, prefix, suffix, AdShowStats.KEY_LAST_SHOW_TIME)

            var count = 0
            val timesKey = AdShowStats.key(pos, unitId, prefix, suffix, AdShowStats.KEY_SHOW_COUNT)
            var value = timesCtr.counters[timesKey]
            // On the first use after start the saved count, 0 if none, is read and kept in memory.
            if (value == null) {
                count = PrefsStore.get(AdShowStats.PREFS_NAME).getInt(timesKey, 0)
                timesCtr.counters[timesKey] = count
            } else {
                count = value as Int
            }

            val currentTime = System.currentTimeMillis()
            value = timesCtr.counters[timeCacheKey]
            val lastShowTime = if (value == null) {
                val v = PrefsStore.get(AdShowStats.PREFS_NAME).getLong(timeCacheKey, 0L)
                timesCtr.counters[timeCacheKey] = v
                v
            } else (value as Long)

            // The daily count starts over when the previous show was on another day
            if (!TimeUtils.isSameDay(currentTime, lastShowTime)) {
                // For example, a saved count of 4 with the last show yesterday resets to 0, and
                // this show makes it 1.
                count = 0
                PrefsStore.get(AdShowStats.PREFS_NAME).putInt(timesKey, 0)
                timesCtr.counters[timesKey] = count
            }

            // The last show time is written before the count, so the next show compares against
            // this one.
            PrefsStore.get(AdShowStats.PREFS_NAME).putLong(timeCacheKey, now)
            timesCtr.counters[timeCacheKey] = now

            count += 1

            PrefsStore.get(AdShowStats.PREFS_NAME).putInt(timesKey, count)
            timesCtr.counters[timesKey] = count

            // The listener runs after the counters are saved, so it reads this show's updated
            // count.
            loader.listener?.onAdShown(ad)
            reportSource(loader.unitId, "show")
        }
    }
}
