/*
 * Wraps an inflated BaseAdView layout and, on each createView call, returns either that layout or
 * a wrapper view built by its ad object when that object is a UnifiedAdInflater or AdmobNativeAd.
 * The holder keeps three pieces of state between calls: the last returned view, the ad object it
 * came from, and the elevation taken off adView. createView first detaches the previous wrapper,
 * so one holder can be reused across refreshes. destroy detaches the same way and then releases
 * the ad interface, and handleIntent only forwards non-null intents to bindAd.
 */
package com.android.absbase.ui.view

import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.absbase.AppContext
import com.ads.core.cache.source.AdBaseView
import com.ads.cache.sdk.base.admob.AdmobNativeAd
import com.ads.cache.sdk.base.admob.UnifiedAdInflater
import com.google.android.gms.ads.formats.NativeAdView
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.google.android.gms.ads.formats.NativeContentAdView
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class NativeAdViewHolder(inflater: LayoutInflater, resId: Int) {
    @JvmField
    val adView = inflater.inflate(resId, null) as BaseAdView
    private var currentView: View? = null
    private var adData: AdBaseView? = null
    /**
     * A negative value means no elevation has been recorded yet, so the first wrap always stores
     * adView's current elevation.
     */
    private var savedElevation = -1.0f

    fun createView(): View {
        // Clears out the wrapper from the previous call before a new one is built, so the new view
        // starts from an empty wrapper.
        detachAdViews()
        // This is the fallback result when the ad object builds no wrapper or has another type.
        currentView = adView
        (adView.adViewInterface.nativeAdObject).also { adData = it }.run {
            when (this@run) {
                is UnifiedAdInflater -> createAdView(
                        AppContext.getContext(),
                        adView.adViewInterface
                )?.also {
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                            // Elevation is moved from adView onto the wrapping view so only one
                            // shadow is drawn. Elevation exists only from Lollipop on. A second wrap
                            // finds it already taken off and keeps the saved value.
                            if (savedElevation < 0f || adView.elevation != 0f) savedElevation = adView.elevation
                            adView.elevation = 0f
                            it.elevation = savedElevation
                        }
                    }
                    currentView = it
                }
                is AdmobNativeAd -> createAdView(
                        AppContext.getContext(),
                        adView.adViewInterface
                )?.also {
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                            // This follows the same elevation hand-off rule as the
                            // UnifiedAdInflater branch.
                            if (savedElevation < 0f || adView.elevation != 0f) savedElevation = adView.elevation
                            adView.elevation = 0f
                            it.elevation = savedElevation
                        }
                    }
                    currentView = it
                }
                else -> when {
                    // No wrapper is used here, so the elevation moved off earlier goes back onto
                    // adView. A stored value of 0 or less leaves adView as it is.
                    savedElevation > 0f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> adView.elevation =
                            savedElevation
                }
            }
        }
        // The result is removed from any old parent so the caller can add it. ViewGroup.addView
        // throws IllegalStateException for a view that already has a parent.
        val result = currentView!!
        (result.parent as? ViewGroup)?.removeView(result)
        return result
    }

    fun handleIntent(intent: Intent?): Boolean {
        // A null intent returns false without calling bindAd.
        return intent != null && adView.adViewInterface.bindAd(intent)
    }

    private fun detachAdViews() {
        currentView?.also {
            adData?.also { adData ->
                when (adData) {
                    is UnifiedAdInflater -> {
                        // Only the Play Services ad view types are detached and emptied. Any other
                        // view, such as adView itself, stays where it is.
                        when (it) {
                            is NativeAppInstallAdView, is NativeContentAdView, is UnifiedNativeAdView -> {
                                (it.parent as? ViewGroup)?.removeView(it)
                                (it as? ViewGroup)?.removeAllViews()
                            }
                        }
                    }
                    is AdmobNativeAd -> {
                        when (it) {
                            is NativeAdView -> {
                                (it.parent as? ViewGroup)?.removeView(it)
                                it.removeAllViews()
                            }
                        }
                    }
                }
            }
        }
        // This is cleared for every type, so a following createView starts again from adView.
        currentView = null
    }

    fun pause() {
        adView.adViewInterface.pause()
    }

    fun destroy() {
        // Views are detached before the ad interface is released.
        detachAdViews()
        adView.adViewInterface.release()
    }

    companion object Factory {
        /**
         * The inflater comes from the application context, not from an activity.
         */
        @JvmStatic
        fun create(layoutId: Int): NativeAdViewHolder {
            return NativeAdViewHolder(LayoutInflater.from(AppContext.getContext()), layoutId)
        }
    }
}
