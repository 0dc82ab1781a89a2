/*
 * Turns clicks on a clock view into a flip animation that moves to the next theme package. It
 * registers itself on the primary view and on a distinct secondary view. An accepted click fires
 * onFlipOut and rotates the primary view to -90 degrees. It then switches the theme and rotates
 * the secondary view, or the primary if there is none, in from 90 degrees. Once that finishes, it
 * fires onFlipIn. Each animator restores its view's original tilt when it ends or is cancelled.
 */
package com.evdarix.deskclock.plugin.clockface

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.evdarix.deskclock.plugin.PluginManager

class FlipClickListener(view: View, secondaryView: View?) :
    View.OnClickListener {
    interface FlipCallback {
        fun onFlipIn()
        fun onFlipOut()
    }

    private val primaryView: View
    private val secondaryView: View?
    private var lastClickTime: Long = 0
    /**
     * onFlipOut fires when an accepted click starts the flip, and onFlipIn after the incoming view
     * stops rotating.
     */
    var callback: FlipCallback? = null

    companion object {
        fun switchToNextTheme() {
            val packages = PluginManager.getPackageNames()
            val currentPackage = PluginManager.currentPackage
            // indexOf gives -1 when the current package is absent, so the result is index 0. Past
            // the last entry, it also wraps to 0.
            var nextPackageIndex = packages.indexOf(currentPackage) + 1
            if (nextPackageIndex >= packages.size) {
                nextPackageIndex = 0
            }
            val nextThemePackageName: String = packages[nextPackageIndex]
            PluginManager.applyTheme(nextThemePackageName)
        }
    }

    init {
        this.primaryView = view
        primaryView.setOnClickListener(this)
        this.secondaryView = secondaryView
        if (primaryView != secondaryView) {
            secondaryView?.setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        val time = System.currentTimeMillis()
        // A click within a second of the previous one is ignored but still moves the timestamp.
        // Steady tapping therefore extends the lock: of clicks at 0, 800 and 1600 ms, only the
        // first flips.
        if (time - lastClickTime < 1000L) {
            lastClickTime = time
            return
        }

        callback?.onFlipOut()

        // Flip the primary view out, switch the theme, then flip the other view in.
        val flipOutListener = object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {
                // The theme changes while the outgoing view is edge-on at -90 degrees.
                switchToNextTheme()
                // Without a secondary view, the primary flips back in. It is set GONE and then
                // VISIBLE below, so it ends visible.
                val target = secondaryView ?: primaryView
                val flipInListener = object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {}

                    override fun onAnimationEnd(animator: Animator) {
                        callback?.onFlipIn()
                        animator?.cancel()
                    }

                    override fun onAnimationCancel(animator: Animator) {}

                    override fun onAnimationStart(animator: Animator) {}
                }
                // Captured so the view's tilt can be put back when the flip-in ends or is
                // cancelled.
                val rotationX = target.rotationX
                val flipInAnimator = ObjectAnimator.ofFloat(target, "rotationX", 90f, 0f)
                flipInAnimator.setDuration(450)
                flipInAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {
                        flipInListener.onAnimationRepeat(animator)
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        flipInListener.onAnimationEnd(animator)
                        target.rotationX = rotationX
                    }

                    override fun onAnimationCancel(animator: Animator) {
                        flipInListener.onAnimationCancel(animator)
                        target.rotationX = rotationX
                    }

                    override fun onAnimationStart(animator: Animator) {
                        flipInListener.onAnimationStart(animator)
                    }
                })
                // A view not yet laid out, such as one still GONE, reports zero size, so the
                // primary view's size sets the pivot.
                val width = if (target.width == 0) primaryView.width else target.width
                val height = if (target.height == 0) primaryView.height else target.height
                target.pivotX = width / 2f
                target.pivotY = height / 2f
                // Scaled by screen density so the rotation's perspective looks alike across
                // displays.
                target.cameraDistance = target.resources.displayMetrics.density * 16000f
                val set = AnimatorSet()
                set.interpolator = DecelerateInterpolator()
                set.playTogether(flipInAnimator)
                set.setTarget(target)
                set.start()
                // Visibility is swapped right after the flip-in starts, so the target is shown
                // from 90 degrees.
                primaryView.visibility = View.GONE
                target.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationStart(animator: Animator) {}
        }
        val target = primaryView
        val rotationX = target.rotationX
        val flipOutAnimator = ObjectAnimator.ofFloat(target, "rotationX", 0f, -90f)
        flipOutAnimator.setDuration(450)
        flipOutAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
                flipOutListener.onAnimationRepeat(animator)
            }

            override fun onAnimationEnd(animator: Animator) {
                flipOutListener.onAnimationEnd(animator)
                // Runs after the flip-out listener, which has already hidden the primary when a
                // secondary view exists.
                target.rotationX = rotationX
            }

            override fun onAnimationCancel(animator: Animator) {
                flipOutListener.onAnimationCancel(animator)
                target.rotationX = rotationX
            }

            override fun onAnimationStart(animator: Animator) {
                flipOutListener.onAnimationStart(animator)
            }
        })
        val width = if (target.width == 0) primaryView.width else target.width
        val height = if (target.height == 0) primaryView.height else target.height
        target.pivotX = width / 2f
        target.pivotY = height / 2f
        target.cameraDistance = target.resources.displayMetrics.density * 16000f
        val set = AnimatorSet()
        set.interpolator = DecelerateInterpolator()
        set.playTogether(flipOutAnimator)
        set.setTarget(target)
        set.start()

        lastClickTime = time
    }
}
