/*
 * Paints a themed clock dial in layers, each drawn over the one before: background, face, every
 * gear, then the hands painter. The two images are loaded on the first draw.
 */
package com.evdarix.deskclock.plugin.clockface

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import java.util.Calendar

/**
 * A theme's dial: background and face stretched over the canvas, then the gears, then the hands.
 */
class DialPainter(resources: Resources, packageName: String) : ClockPainter(resources, packageName) {
    var clockBg: String = ""
    var clockFace: String = ""
    var gears: Array<GearPainter>? = null
    var pointers: ClockPainter? = null
    private var bgDrawable: Drawable? = null
    private var faceDrawable: Drawable? = null
    private var loaded = false

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Passes the enabled state on to the hands painter; the gears are not told.
        pointers?.setEnabled(enabled)
    }

    override fun draw(canvas: Canvas, paint: Paint?, width: Int, height: Int, currentTime: Calendar): Boolean {
        if (!loaded) {
            bgDrawable = loadDrawable(clockBg)
            faceDrawable = loadDrawable(clockFace)
            // Set even when loading gives null, so a missing image is looked up only once.
            loaded = true
        }
        for (d in arrayOf(bgDrawable, faceDrawable)) {
            // Both images are stretched to the full width and height on every frame.
            d?.setBounds(0, 0, width, height)
            d?.draw(canvas)
        }
        gears?.forEach { it.draw(canvas, paint, width, height, currentTime) }
        pointers?.draw(canvas, paint, width, height, currentTime)
        return true
    }
}
