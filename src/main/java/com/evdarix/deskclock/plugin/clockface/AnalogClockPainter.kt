/*
 * Draws an analog clock from theme drawables, placing each hand at a fractional canvas position
 * and rotating it by the current time. Drawables are loaded through the base class on the first
 * draw and reused on later frames. A hand whose drawable is missing is skipped.
 */
package com.evdarix.deskclock.plugin.clockface

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import java.util.Calendar

class AnalogClockPainter(data: PointerData, resources: Resources, packageName: String):
    ClockPainter(resources, packageName) {

    private var pointerData = data
    private var hourDrawable: Drawable? = null
    private var minuteDrawable: Drawable? = null
    private var secondDrawable: Drawable? = null
    private var centerDrawable: Drawable? = null
    /**
     * Set after the first draw, so later calls never look the drawables up again.
     */
    private var loaded: Boolean = false

    override fun draw(canvas: Canvas, paint: Paint?,
             width: Int, height: Int, currentTime: Calendar) : Boolean {

        if (!loaded) {
            hourDrawable = loadDrawable(pointerData.hourDrawableResName)
            minuteDrawable = loadDrawable(pointerData.minuteDrawableResName)
            pointerData.secondDrawableResName?.let {
                secondDrawable = loadDrawable(it)
            }
            pointerData.centerDrawableResName?.let {
                centerDrawable = loadDrawable(it)
            }
            loaded = true
        }

        val second = currentTime.get(Calendar.SECOND)
        val minute = currentTime.get(Calendar.MINUTE)
        // HOUR is the 12-hour field, 0 to 11, which fits the division by 12 below.
        val hour = currentTime.get(Calendar.HOUR)
        val milli = currentTime.get(Calendar.MILLISECOND)

        if (hourDrawable != null) {
            // A fraction of 0.5 with a width of 400 puts the pivot at x 200. Bounds are centred on
            // the origin, so each hand turns about its own centre.
            val x = width * pointerData.hourX
            val y = height * pointerData.hourY
            canvas.save()
            canvas.translate(x, y)
            val hoursIn24 = hour * 3600000L + minute * 60000L + second * 1000L + milli
            // The angle comes from milliseconds into the 12-hour cycle: at 3:30 that is 3.5 / 12 *
            // 360 = 105 degrees.
            canvas.rotate(hoursIn24 / 3_600_000f / 12 * 360)
            hourDrawable?.draw(canvas)
            canvas.restore()
        }

        if (minuteDrawable != null) {
            val x = width * pointerData.minuteX
            val y = height * pointerData.minuteY
            canvas.save()
            canvas.translate(x, y)
            // The minute hand also moves smoothly: 15 min 30 s comes to about 93 degrees.
            val minutesIn60 = minute * 60000L + second * 1000L + milli
            canvas.rotate(minutesIn60 / 60_000.01f / 60 * 360)
            minuteDrawable?.draw(canvas)
            canvas.restore()
        }

        // Disabling hides only the second hand, which steps 6 degrees per whole second.
        if (isEnabled()) {
            if (secondDrawable != null) {
                val x = width * pointerData.secondX
                val y = height * pointerData.secondY
                canvas.save()
                canvas.translate(x, y)
                canvas.rotate(second / 60f * 360)
                secondDrawable?.draw(canvas)
                canvas.restore()
            }
        }

        if (centerDrawable != null) {
            val x = width * 0.5f
            val y = height * 0.5f
            canvas.translate(x, y)
            centerDrawable?.draw(canvas)
            canvas.translate(-x, -y)
        }

        return true
    }
}
