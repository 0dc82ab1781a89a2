// Stand-in for Google Mobile Ads (com.google.android.gms.ads.NativeExpressAdView), not served here.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A banner view. loadAd is answered on the main thread: with no ad unit id or size it fails with
 * [AdRequest.ERROR_CODE_INVALID_REQUEST]; otherwise it shows a plain ad built from the request
 * (the unit id as headline, a body line and a call to action). Showing it while attached counts
 * one impression; a tap counts a click that leaves the app.
 */
class NativeExpressAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    lateinit var adSize: AdSize
    var adUnitId: String? = null
    var adListener: AdListener? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null
    private var loaded = false
    private var impressionCounted = false

    fun loadAd(request: AdRequest) {
        pending?.let { mainHandler.removeCallbacks(it) }
        val unitId = adUnitId
        val testAd = request.isTestDevice(context)
        val answer = Runnable {
            pending = null
            // Reported to the listener here; the Mobile Ads SDK throws IllegalStateException from
            // loadAd when the size or unit id is unset.
            if (unitId.isNullOrEmpty() || !::adSize.isInitialized) {
                adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST)
                return@Runnable
            }
            // Shows fixed text views rather than an ad rendered from the network as the Mobile Ads
            // SDK does.
            showAd(unitId, testAd)
            adListener?.onAdLoaded()
            if (isAttachedToWindow) countImpression()
        }
        pending = answer
        mainHandler.post(answer)
    }

    /** Drops a pending answer, the shown ad and the listener. */
    fun destroy() {
        pending?.let { mainHandler.removeCallbacks(it) }
        pending = null
        adListener = null
        loaded = false
        setOnClickListener(null)
        isClickable = false
        removeAllViews()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (loaded) countImpression()
    }

    private fun showAd(unitId: String, testAd: Boolean) {
        removeAllViews()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        content.addView(TextView(context).apply {
            text = unitId
            setTypeface(typeface, Typeface.BOLD)
        })
        content.addView(TextView(context).apply { text = if (testAd) "Test ad" else "Sponsored" })
        content.addView(TextView(context).apply { text = "Learn more" })
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        loaded = true
        impressionCounted = false
        setOnClickListener {
            adListener?.onAdClicked()
            adListener?.onAdLeftApplication()
        }
    }

    private fun countImpression() {
        if (impressionCounted) return
        impressionCounted = true
        adListener?.onAdImpression()
    }
}
