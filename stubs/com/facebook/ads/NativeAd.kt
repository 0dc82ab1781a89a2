// Stand-in for Facebook Audience Network (com.facebook.ads.NativeAd), not served here.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

/**
 * A native ad for one placement. loadAd is answered on the main thread: with no placement id the
 * listener hears onError; otherwise the ad gets plain assets built from the request (the placement
 * id as title, a body line and a call to action; no images or rating) and the listener hears
 * onAdLoaded. Registered views report taps as clicks, and the first time the registered container
 * is on screen logs the impression. unregisterView lets go of the registered views and the
 * AdChoices marks; destroy of everything.
 */
open class NativeAd(@Suppress("UNUSED_PARAMETER") context: Context, private val placementId: String?) : Ad {
    var adTitle: String? = null
        private set
    var adBody: String? = null
        private set
    var adCallToAction: String? = null
        private set
    /**
     * Image and rating assets stay null here; Audience Network fills them from the served ad.
     */
    val adCoverImage: Image? = null
    val adIcon: Image? = null
    val adStarRating: Rating? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null
    private var listener: AdListener? = null
    private var container: View? = null
    private val clickableViews = ArrayList<View>()
    private val choicesViews = ArrayList<AdChoicesView>()
    private var impressionLogged = false

    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = logImpression()

        override fun onViewDetachedFromWindow(v: View) {}
    }

    fun setAdListener(listener: AdListener?) {
        this.listener = listener
    }

    fun loadAd() {
        pending?.let { mainHandler.removeCallbacks(it) }
        // Answered locally with fixed text; Audience Network requests the ad from its servers.
        val answer = Runnable {
            pending = null
            if (placementId.isNullOrEmpty()) {
                listener?.onError(this, AdError("No placement id"))
                return@Runnable
            }
            adTitle = placementId
            adBody = "Sponsored"
            adCallToAction = "Learn more"
            impressionLogged = false
            listener?.onAdLoaded(this)
        }
        pending = answer
        mainHandler.post(answer)
    }

    fun registerViewForInteraction(view: View, clickableViews: List<View>) {
        unregisterClickables()
        container = view
        this.clickableViews.addAll(clickableViews)
        clickableViews.forEach { it.setOnClickListener { listener?.onAdClicked(this) } }
        if (view.isAttachedToWindow) logImpression() else view.addOnAttachStateChangeListener(attachListener)
    }

    internal fun register(view: AdChoicesView) {
        choicesViews.add(view)
    }

    /** Lets go of the registered views and takes the AdChoices marks out of their parents. */
    fun unregisterView() {
        unregisterClickables()
        choicesViews.forEach { (it.parent as? ViewGroup)?.removeView(it) }
        choicesViews.clear()
    }

    /** Drops a pending answer, the views, the listener and the assets. */
    fun destroy() {
        pending?.let { mainHandler.removeCallbacks(it) }
        pending = null
        unregisterView()
        listener = null
        adTitle = null
        adBody = null
        adCallToAction = null
    }

    private fun unregisterClickables() {
        clickableViews.forEach { it.setOnClickListener(null) }
        clickableViews.clear()
        container?.removeOnAttachStateChangeListener(attachListener)
        container = null
    }

    private fun logImpression() {
        container?.removeOnAttachStateChangeListener(attachListener)
        if (impressionLogged) return
        impressionLogged = true
        listener?.onLoggingImpression(this)
    }

    class Image(val url: String?)

    class Rating(val value: Double)
}
