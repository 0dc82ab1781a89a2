/*
 * Paints the current background scaled to cover the view. During a transition it paints the next
 * image on top, clipped to a circle around the centre. The circle's radius is revealRadius times
 * the animator fraction, which RevealUpdateListener stores on each frame; at the final frame the
 * next image replaces current. setAlarmBackground swaps the image with no transition and cancels
 * any running reveal.
 */
package com.evdarix.deskclock.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

/**
 * The main screen's background: the theme's image scaled to cover the view. A new image is revealed
 * in a growing circle from the centre (DeskClock drives revealAnimator with RevealUpdateListener).
 */
class MainBackgroundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    private var current: Drawable? = null
    var nextBackground: Drawable? = null
    var revealAnimator: ValueAnimator? = null
    var revealRadius = 0f
    private var revealFraction = 0f
    var centerX = 0
        private set
    var centerY = 0
        private set
    private val clip = Path()

    /** Shows the drawable at once, dropping any reveal in progress. */
    fun setAlarmBackground(drawable: Drawable?) {
        revealAnimator?.cancel()
        nextBackground = null
        current = drawable
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2
        centerY = h / 2
    }

    override fun onDraw(canvas: Canvas) {
        drawCentred(canvas, current)
        val next = nextBackground ?: return
        clip.reset()
        // With revealRadius 1000 and a fraction of 0.25, the clip circle has a radius of 250 px.
        clip.addCircle(centerX.toFloat(), centerY.toFloat(), revealRadius * revealFraction, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        drawCentred(canvas, next)
        canvas.restore()
    }

    /** Bounds centred on the origin; scaled from the view's centre so the image covers the view. */
    private fun drawCentred(canvas: Canvas, d: Drawable?) {
        d ?: return
        // A drawable with no intrinsic size, such as a plain colour, is sized to the view instead.
        val w = if (d.intrinsicWidth > 0) d.intrinsicWidth else width
        val h = if (d.intrinsicHeight > 0) d.intrinsicHeight else height
        if (w <= 0 || h <= 0) return
        d.setBounds(-w / 2, -h / 2, w / 2, h / 2)
        // Taking the larger ratio fills both axes. A 1000×500 image in a 1080×1920 view gets scale
        // max(1.08, 3.84) = 3.84, so it overflows horizontally.
        val scale = Math.max(width.toFloat() / w, height.toFloat() / h)
        canvas.save()
        canvas.translate(centerX.toFloat(), centerY.toFloat())
        canvas.scale(scale, scale)
        d.draw(canvas)
        canvas.restore()
    }

    /** Grows the reveal circle; at the end the new image becomes the background. */
    class RevealUpdateListener(private val view: MainBackgroundView) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            view.revealFraction = animation.animatedFraction
            // The fraction reaches 1 on the last frame. After that nextBackground is null, so
            // onDraw stops clipping and draws only current.
            if (animation.animatedFraction >= 1f) {
                view.current = view.nextBackground ?: view.current
                view.nextBackground = null
            }
            view.invalidate()
        }
    }
}
