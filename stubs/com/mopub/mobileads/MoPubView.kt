// Stand-in for MoPub (com.mopub.mobileads.MoPubView), not served here.
package com.mopub.mobileads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A banner view. loadAd is answered on the main thread: with no ad unit id the listener hears
 * onBannerFailed with [MoPubErrorCode.MISSING_AD_UNIT_ID]; otherwise the view shows a plain ad built
 * from the request (the unit id as headline, a body line and a call to action), taps on it are
 * clicks, and the listener hears onBannerLoaded. destroy lets go of the ad and the listener.
 */
class MoPubView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var adUnitId: String? = null
    var bannerAdListener: BannerAdListener? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    fun loadAd() {
        pending?.let { mainHandler.removeCallbacks(it) }
        val unitId = adUnitId
        val answer = Runnable {
            pending = null
            if (unitId.isNullOrEmpty()) {
                bannerAdListener?.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID)
                return@Runnable
            }
            removeAllViews()
            // The ad is built locally, unlike MoPub, which fetches the ad from its ad server.
            addView(TextView(context).apply { text = "$unitId\nSponsored\nLearn more" })
            setOnClickListener { bannerAdListener?.onBannerClicked(this) }
            bannerAdListener?.onBannerLoaded(this)
        }
        pending = answer
        mainHandler.post(answer)
    }

    fun destroy() {
        pending?.let { mainHandler.removeCallbacks(it) }
        pending = null
        bannerAdListener = null
        setOnClickListener(null)
        isClickable = false
        removeAllViews()
    }

    interface BannerAdListener {
        fun onBannerLoaded(banner: MoPubView)

        fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode)

        fun onBannerClicked(banner: MoPubView)
    }
}
