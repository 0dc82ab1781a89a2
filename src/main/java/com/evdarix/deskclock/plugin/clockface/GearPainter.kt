/*
 * Draws one rotating gear image of a theme's dial, with its angle worked out from the current
 * time.
 */
package com.evdarix.deskclock.plugin.clockface

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import java.util.Calendar

/**
 * A gear image centred at (posX, posY), fractions of the canvas size. It turns at speed degrees a
 * second from sAngle towards eAngle and starts again at sAngle; equal angles keep it still.
 */
class GearPainter(
    private val resname: String,
    private val posX: Float,
    private val posY: Float,
    private val speed: Float,
    private val sAngle: Float,
    private val eAngle: Float,
    resources: Resources,
    packageName: String
) : ClockPainter(resources, packageName) {
    private var drawable: Drawable? = null
    private var loaded = false

    override fun draw(canvas: Canvas, paint: Paint?, width: Int, height: Int, currentTime: Calendar): Boolean {
        if (!loaded) {
            drawable = loadDrawable(resname)
            // Set even on a null result, so a missing image is looked up once, and draw then
            // returns false.
            loaded = true
        }
        val gear = drawable ?: return false
        val range = eAngle - sAngle
        // A zero range would make % give NaN, so the gear stays at sAngle. With speed 6 and a
        // range of 360, the angle grows 6 degrees a second and wraps every 60 seconds.
        val turned = if (range == 0f) 0f else (currentTime.timeInMillis / 1000f * speed) % range
        // save and restore keep the translate and rotate from reaching whatever is drawn after the
        // gear.
        canvas.save()
        canvas.translate(width * posX, height * posY)
        canvas.rotate(sAngle + turned)
        gear.draw(canvas)
        canvas.restore()
        return true
    }
}
