/*
 * Base for clock painters. It keeps an enabled flag that subclasses read, and loads theme
 * drawables with bounds centred on the origin, so a subclass can translate and rotate the canvas
 * and draw them about their centre.
 */
package com.evdarix.deskclock.plugin.clockface

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import com.evdarix.deskclock.plugin.PluginManager
import com.evdarix.deskclock.plugin.ThemeResources
import java.util.Calendar

abstract class ClockPainter(
    private val resources: Resources,
    private val packageName: String
) {
    private var enabled: Boolean = true

    open fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    open fun isEnabled() = enabled

    protected fun loadDrawable(resname: String): Drawable? {
        val theme = PluginManager.currentTheme
        var drawable: Drawable? = null
        // With no current theme, or no drawable of that name, null is returned and the caller must
        // skip it.
        if (theme != null) {
            drawable = ThemeResources.getDrawable(theme, resname)
        }
        if (drawable != null) {
            // Integer halving: an intrinsic width of 41 gives bounds -20 to 20.
            val halfWidth = drawable.intrinsicWidth / 2
            val halfHeight = drawable.intrinsicHeight / 2
            drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight)
        }
        return drawable
    }

    abstract fun draw(canvas: Canvas, paint: Paint?, width: Int, height: Int, currentTime: Calendar) : Boolean
}
