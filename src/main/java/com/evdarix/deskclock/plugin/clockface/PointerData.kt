/*
 * Holds a theme's hand drawable names and fractional pivot positions; the second hand and centre
 * drawable may be absent.
 */
package com.evdarix.deskclock.plugin.clockface

data class PointerData(
    val hourDrawableResName: String,
    val hourX: Float,
    val hourY: Float,

    val minuteDrawableResName: String,
    val minuteX: Float,
    val minuteY: Float,

    val secondDrawableResName: String?,
    val secondX: Float,
    val secondY: Float,

    val centerDrawableResName: String?)
