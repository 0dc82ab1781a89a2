/*
 * Maps an animation type to an interpolator: the ease-out-back type gets a cubic Bézier curve and
 * any other type gets a linear one. getInterpolator is the same call under another name.
 */
package com.evdarix.deskclock.ui.anim

import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.app.core.util.CubicBezierInterpolator

/** The interpolators of the app's animations, by type. */
object Interpolators {
    /** Type of the springy ease-out curve used by the drop-down menu. */
    const val TYPE_EASE_OUT_BACK = 7

    /** An interpolator of [type] (other types are linear); [arg] is handed to the curve. */
    @JvmStatic
    fun create(type: Int, arg: Int): Interpolator = when (type) {
        // arg is narrowed with toByte, so only its low 8 bits reach the curve; 300, for example,
        // arrives as 44.
        TYPE_EASE_OUT_BACK -> CubicBezierInterpolator(arg.toByte())
        else -> LinearInterpolator()
    }

    @JvmStatic
    fun getInterpolator(type: Int, arg: Int): Interpolator = create(type, arg)

    @JvmStatic
    fun getDefaultInterpolator(): Interpolator = AccelerateDecelerateInterpolator()
}
