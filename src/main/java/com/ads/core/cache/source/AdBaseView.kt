/*
 * The base of every network adapter. load() records the unit and the state, and requestAd() starts
 * the network call. The adapter's callbacks come back through the notify methods, which update
 * currentAd, loadTime and loadState before telling adListener. registerView wires click reporting
 * into views, and release undoes that and destroys the network object through destroyAd. The
 * listener must be set before load, because a load or failure is reported only to the listener
 * present at that moment.
 */
package com.ads.core.cache.source

import android.view.View
import com.ads.cache.AdListener2

/**
 * One network's ad. [load] asks the network (through [requestAd]) for an ad under [adUnitId];
 * the adapter answers with notifyLoaded/notifyFailed and the ad's events, which go to [adListener].
 */
abstract class AdBaseView : AdItem {
    /**
     * load sets this to the unit asked for; CachedAdLoader passes it to findKey.
     */
    @JvmField
    var adUnitId: String = ""
    @JvmField
    var testMode = false
    /**
     * The network's own ad object. notifyLoaded sets it, release hands it to destroyAd, and
     * subclasses cast it back to their network type.
     */
    @JvmField
    var currentAd: Any? = null
    @JvmField
    var adListener: AdCallback? = null
    /**
     * The slot prefix; BackupAdLoader matches cached ads by it and PositionLoader builds keys from
     * it.
     */
    @JvmField
    var prefix: String = ""
    /**
     * The slot's key; PreloadLoader looks up its ad by it.
     */
    @JvmField
    var cacheKey: String = ""
    /** A kept-alive ad is removed from AdCache even by a checked removal. */
    @JvmField
    var keepAlive = false
    /** 0 idle, 1 loading, 3 failed, 4 loaded. */
    @JvmField
    var loadState = 0
    /**
     * Set on a successful load; isValid measures the one-hour lifetime from this time.
     */
    internal var loadTime = 0L
    private val registeredViews = ArrayList<View>()

    abstract fun requestAd()

    abstract fun destroyAd(ad: Any?)

    abstract fun getAdType(): Int

    override val type: Int
        get() = getAdType()

    override fun load(unitId: String) {
        // The state is set to 1 before requestAd, so an answer that arrives during requestAd can
        // still overwrite it with 3 or 4.
        adUnitId = unitId
        loadState = 1
        requestAd()
    }

    open fun notifyLoaded(ad: Any) {
        // The ad and its time are stored before the listener hears of it, so the listener can
        // already call isReady.
        currentAd = ad
        loadTime = System.currentTimeMillis()
        loadState = 4
        adListener?.onAdLoaded(this)
    }

    fun notifyFailed(error: String) {
        // A currentAd from an earlier success stays in place, but isReady turns false because the
        // state is now 3.
        loadState = 3
        adListener?.onError(error)
    }

    fun notifyClick() {
        adListener?.onClick()
    }

    fun notifyImpression() {
        adListener?.onImpression()
    }

    fun notifyClosed() {
        adListener?.onClose()
    }

    open fun getAdView(): View? = null

    /** A loaded ad stays valid for [EXPIRE_MILLIS]. */
    open fun isValid(): Boolean =
        currentAd != null && System.currentTimeMillis() - loadTime < EXPIRE_MILLIS

    /**
     * Example: an ad loaded 30 minutes ago is ready; one loaded 61 minutes ago is not, even though
     * its state is still 4.
     */
    fun isReady(): Boolean = loadState == 4 && isValid()

    /** A pending answer is no longer delivered. */
    fun stopLoading() {
        // Only a pending request is cut off, and a loaded or failed ad keeps its listener. A later
        // notifyLoaded from the adapter still stores the ad and sets state 4; no listener hears
        // it.
        if (loadState == 1) {
            loadState = 0
            adListener = null
        }
    }

    /** Clicks on [view] and on the views in [list] count as clicks on the ad. */
    open fun registerView(container: View, view: View?, list: List<View>?) {
        onAttachView(view)
        list?.forEach { onAttachView(it) }
    }

    open fun onAttachView(view: View?) {
        // Each view is remembered so that release can remove its click listener; a view added
        // twice is listed twice.
        if (view == null) return
        registeredViews.add(view)
        view.setOnClickListener { notifyClick() }
    }

    open fun release() {
        // Click listeners are cleared before the network object is destroyed; afterwards the ad is
        // back at state 0 and can be loaded again.
        for (v in registeredViews) v.setOnClickListener(null)
        registeredViews.clear()
        destroyAd(currentAd)
        currentAd = null
        loadState = 0
    }

    /** Hands this ad's events to an [AdListener2]. */
    inner class ForwardingListener(private val listener: AdListener2) : AdCallback {
        override fun onClick() = listener.onAdClicked(this@AdBaseView)
        override fun onShow() = listener.onAdShown(this@AdBaseView)
        override fun onClose() {
            // A close detaches this forwarder from the ad, so no one hears the ad's later events.
            adListener = null
        }
        /**
         * Impressions and shows both map to onAdShown, so an ad that reports both is heard twice.
         */
        override fun onImpression() = listener.onAdShown(this@AdBaseView)
        override fun onError(error: String) = listener.onAdFailed(error)
        /**
         * Passes on the ad it was given; for a cached step this is the cached ad, not this loader.
         */
        override fun onAdLoaded(ad: AdBaseView) = listener.onAdLoaded(ad)
    }

    companion object {
        /**
         * One hour: 60 × 60 × 1000 = 3,600,000 ms.
         */
        const val EXPIRE_MILLIS = 60 * 60 * 1000L
    }
}
