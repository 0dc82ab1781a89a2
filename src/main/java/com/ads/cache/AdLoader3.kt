/*
 * Runs a waterfall over ad networks. requestIterator yields priorities, each naming a network type
 * and a unit id, and loaders maps each type to the AdItem that loads it. loadNext tries one
 * priority at a time. Every failure, whether found here or reported through onError, is appended
 * to errors and moves on to the next priority. onAdLoaded stores the ad and notifies the listener,
 * and running out of priorities reports all collected errors.
 */
package com.ads.cache

import android.util.SparseArray
import com.ads.core.cache.source.AdBaseView
import com.ads.core.cache.source.AdCallback
import com.ads.core.cache.source.AdItem
import com.ads.config.model.Priority

class AdLoader3 : AdCallback {
    var ad: AdBaseView? = null
    internal var requestIterator: MutableIterator<Priority?>? = null
    internal var listener: AdListener2? = null

    internal val className = javaClass.name
    internal val loaders = SparseArray<AdItem>()
    internal var errors = StringBuilder()
    // 0 = pending, 2 = failed, 3 = loaded
    private var state = 0
    internal var placementId: String? = null

    constructor()

    constructor(placementId: String?) {
        this.placementId = placementId
    }

    /**
     * These callbacks expect onAdLoaded to have set ad first, since ad!! throws otherwise.
     */
    override fun onClick() {
        listener?.onAdClicked(ad!!)
    }

    override fun onShow() {
        listener?.onAdShown(ad!!)
    }

    override fun onClose() {
    }

    override fun onImpression() {
        listener?.onAdShown(ad!!)
    }

    override fun onError(error: String) {
        appendError(error)
    }

    /**
     * A later item replaces an earlier one of the same type.
     */
    fun addLoaders(items: Array<out AdItem?>?): AdLoader3 {
        if (items.isNullOrEmpty()) return this
        for (item in items) {
            if (item != null) {
                loaders.put(item.type, item)
            }
        }
        return this
    }

    // Records the failure and moves on to the next priority in the waterfall.
    private fun appendError(msg: String) {
        errors.append(msg).append("|")
        loadNext()
    }

    /**
     * For priorities [type 0, type 5 with an empty unit id], errors ends as "type is unknown|type
     * 5 unit id is null|" before onAdFailed.
     */
    @Synchronized
    internal fun loadNext() {
        val i = requestIterator
        if (i == null || !i.hasNext()) {
            state = 2
            listener?.onAdFailed(errors.toString())
            return
        }
        val p = i.next()
        if (p == null) {
            appendError("priority is null")
            return
        }
        val type = p.type
        if (type == 0) {
            appendError("type is unknown")
            return
        }
        val id = p.unitId
        if (id.isNullOrEmpty()) {
            appendError("type $type unit id is null")
            return
        }
        val loader = loaders[type]
        if (loader != null) {
            loader.load(id)
        } else {
            appendError("type $type no register")
        }
    }

    override fun onAdLoaded(ad: AdBaseView) {
        this.ad = ad
        state = 3
        listener?.onAdLoaded(ad)
    }
}
