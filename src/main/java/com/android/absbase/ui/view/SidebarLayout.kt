/*
 * Shows a cached ad as a small icon inside a click layout, makes it pulse, and hides it again
 * after a set time. loadAd turns the cache entry for the key into an intent, adds a new
 * BaseAdIconView to the click layout and binds it. When the icon reports a click, the ad's full
 * view is moved into the content container and the callback is told the ad is shown. showAd fades
 * and scales the click layout in, then starts an endless pulse, and schedules hideAd so the
 * fade-out ends near totalDuration. hideAd reverses the animation, reports onAdClosed if asked,
 * drops the callback and removes the cache entry. onFinishInflate must have run first, or the
 * container views are null and nothing is added or animated.
 */
package com.android.absbase.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.all.`in`.one.R
import com.android.absbase.AppContext
import com.android.absbase.ui.view.AdSidebar.AdCallback
import com.ads.cache.AdCache
import com.ads.cache.AdIntents
import com.ads.core.cache.source.AdBaseView
import com.ads.cache.sdk.base.admob.AdmobNativeAd
import com.ads.cache.sdk.base.admob.UnifiedAdInflater

class SidebarLayout : FrameLayout, AdSidebar {
    /**
     * The pulse animator is created on the first showAd call and reused on later calls.
     */
    private var animator: ValueAnimator? = null
    /**
     * This is set only inside the block posted by showAd. hideAd plays its fade-out only while it
     * is true.
     */
    private var animating: Boolean = false
    private var clickLayout: View? = null
    private var adIconView: BaseAdIconView? = null
    private var adContainerView: View? = null
    private var callback: AdCallback? = null
    private var adKey: String? = null
    private val handler = Handler(Looper.getMainLooper())
    private var contentContainer: ViewGroup? = null
    private var adData: AdBaseView? = null
    /**
     * This is the fade in and fade out time in milliseconds. showAd also uses it to time the
     * hideAd call.
     */
    private val animDuration = 320
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        clickLayout = findViewById(R.id.native_ad_style1_click_layout)
        contentContainer = findViewById(R.id.ad_content)
    }

    @SuppressLint("CheckResult")
    override fun loadAd(key: String, callback: AdCallback?) {
        adKey = key
        this@SidebarLayout.callback = callback
        // When there is no intent, the method stops here with no icon created, but the key and
        // callback are already stored.
        val intent = AdIntents.toIntent(key, AdCache.getInstance().get(key)) ?: return
        BaseAdIconView(context).also { adIconView = it }.apply {
            setOnActionListener { view, click ->
                when (click) {
                    true -> {
                        // The icon view itself is the default. It is replaced when the ad object
                        // builds its own wrapper view.
                        adContainerView = this
                        adViewInterface.nativeAdObject.also {
                            adData = it
                            when (it) {
                                is UnifiedAdInflater -> {
                                    it.createAdView(AppContext.getContext(), adViewInterface)?.also {
                                        adContainerView = it
                                    }
                                }
                                is AdmobNativeAd -> {
                                    it.createAdView(AppContext.getContext(), adViewInterface)?.also {
                                        adContainerView = it
                                    }
                                }
                            }
                        }
                        (adContainerView?.parent as? ViewGroup)?.removeView(adContainerView)
                        contentContainer?.addView(adContainerView, FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT))
                        callback?.onAdShown()
                    }
                    // Non-click actions are ignored.
                    false -> {}
                }
            }
        }.also {
            (clickLayout as? ViewGroup)?.addView(it)
            // The ad is bound only after the icon has been added to the click layout.
            it.adViewInterface.bindAd(intent)
        }
    }

    override fun getAdView(): AdViewActions? = adIconView?.adViewInterface

    override fun setAdTouchStyle(style: Int) {
        // nothing to do
    }

    override fun showAd(totalDuration: Long) {
        // These local copies are what the listeners capture. The pulse always scales the click
        // layout that existed on the first showAd call.
        val animator = animator
        val clickLayout = clickLayout
        if (animator == null) {
            // The pulse goes 1.1 → 1.0 → 1.1 over 480 ms. Its start matches the 1.1 scale where
            // the fade-in ends, so there is no jump when it begins.
            ValueAnimator.ofFloat(1.1f, 1.0f, 1.1f).run {
                this@SidebarLayout.animator = this
                this.setDuration(480)
                addUpdateListener {
                    val value = it.animatedValue as Float
                    clickLayout?.apply { scaleX = value }
                    clickLayout?.apply { scaleY = value }
                }
                repeatCount = ValueAnimator.INFINITE
            }
        }
        // The block is posted to the main looper so view changes run on the UI thread.
        handler.post {
            animating = true
            clickLayout?.apply {
                visibility = View.VISIBLE
                this.scaleX = 0.5f
                this.scaleY = 0.5f
                this.alpha = 0f
                animate().alpha(1f).scaleY(1.1f).scaleX(1.1f).run {
                    this.duration = animDuration.toLong()
                    // animate() returns the same ViewPropertyAnimator for this view, so this
                    // listener starts the pulse when the fade-in ends. hideAd later sets its own
                    // listener on that animator, which replaces this one.
                    this@apply.animate().setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            this@SidebarLayout.animator?.start()
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {
                        }
                    })
                }
            }
        }
        // For example, totalDuration 5000 schedules hideAd at 5000 − 320 − 50 = 4630 ms, so the
        // 320 ms fade-out ends about 50 ms before the total time.
        handler.postDelayed({ hideAd(true) }, totalDuration - animDuration - 50)
    }

    override fun hideAd(notifyClose: Boolean) {
        val animator = animator
        // If showAd has not run, or the ad is already hidden, there is no fade-out and onAdClosed
        // is not called.
        if (animating && animator != null) {
            animator.cancel()
            animating = false
            clickLayout?.animate()?.alpha(0f)?.scaleY(0.5f)?.scaleX(0.5f)?.setDuration(animDuration.toLong())
                    ?.setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            if (notifyClose) callback?.onAdClosed()
                            // The callback is dropped so later animations through this listener
                            // cannot report again.
                            callback = null
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {
                        }
                    })
        }
        // The cache entry for the key is removed on every call, whether or not the fade-out ran.
        AdCache.remove(AdCache.getInstance(), adKey)
    }
}
