/*
 * Draws the current theme's dial instead of the built-in face, reusing the parent's once-a-second
 * ticker and its paint. The dial is built only when onApplyThemeEvent runs, and until then onDraw
 * draws nothing.
 */
package com.evdarix.deskclock.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.PluginManager
import com.evdarix.deskclock.plugin.clockface.ClockPainter
import java.util.Calendar

/**
 * The themed analog clock: draws the current theme's dial (ClockPainter) over its whole size.
 */
class AnalogClock2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AnalogClock(context, attrs, defStyleAttr) {
    private var painter: ClockPainter? = null

    /** Rebuilds the dial from the theme that is now current. */
    fun onApplyThemeEvent(event: ApplyThemeEvent?) {
        painter = PluginManager.currentTheme?.buildDial()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val dial = painter ?: return
        // The parent's seconds setting is handed to the dial on every frame, so setShowSeconds
        // takes effect at the next redraw.
        dial.setEnabled(secondsShown)
        dial.draw(canvas, paint, width, height, Calendar.getInstance())
    }
}
