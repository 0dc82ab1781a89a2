/*
 * Draws an analog clock face and redraws it once per second while attached. The ticker invalidates
 * the view, then reposts itself aligned to the next whole second; attaching starts the ticker and
 * detaching removes it. onDraw reads the current time, turns hours, minutes and seconds into
 * fractions of a turn, and passes each to hand, which draws a line out from the centre.
 */
package com.evdarix.deskclock.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.evdarix.deskclock.plugin.PluginManager
import java.util.Calendar

/**
 * The built-in analog clock: a ring and hour, minute and (optionally) second hands in the theme's
 * text colour, redrawn every second while attached.
 */
open class AnalogClock @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    protected var secondsShown = false
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeCap = Paint.Cap.ROUND }
    private val ticker = object : Runnable {
        override fun run() {
            invalidate()
            // Aligns ticks to the wall clock: at 12:00:00.300 the delay is 700 ms, so ticks land
            // on whole seconds instead of drifting.
            postDelayed(this, 1000L - System.currentTimeMillis() % 1000L)
        }
    }

    fun setShowSeconds(show: Boolean) {
        secondsShown = show
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ticker.run()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(ticker)
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val theme = PluginManager.currentTheme
        paint.color = theme?.getColorOrDefault(theme.themeData.textColor) ?: Color.WHITE
        paint.style = Paint.Style.STROKE
        val radius = Math.min(width, height) / 2f
        val cx = width / 2f
        val cy = height / 2f
        paint.strokeWidth = radius / 30f
        canvas.drawCircle(cx, cy, radius - paint.strokeWidth, paint)
        val now = Calendar.getInstance()
        // Minutes include the seconds fraction, so the minute hand creeps between minutes. At
        // 10:15:30, minutes is 15.5 and the hour hand's turn is (10 + 15.5/60)/12 ≈ 0.855.
        val minutes = now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60f
        hand(canvas, cx, cy, (now.get(Calendar.HOUR) + minutes / 60f) / 12f, radius * 0.5f, radius / 15f)
        hand(canvas, cx, cy, minutes / 60f, radius * 0.75f, radius / 20f)
        if (secondsShown) hand(canvas, cx, cy, now.get(Calendar.SECOND) / 60f, radius * 0.85f, radius / 60f)
    }

    /** A hand from the centre at the given fraction of a full turn, clockwise from 12. */
    private fun hand(canvas: Canvas, cx: Float, cy: Float, turn: Float, length: Float, strokeWidth: Float) {
        val angle = Math.toRadians(turn * 360.0)
        paint.strokeWidth = strokeWidth
        canvas.drawLine(cx, cy, cx + length * Math.sin(angle).toFloat(), cy - length * Math.cos(angle).toFloat(), paint)
    }
}
