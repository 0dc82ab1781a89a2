/*
 * An inclusive bounds check; a negative range accepts no value.
 */
package com.ads.cache

object RangeChecker {
    /** True when [value] lies in 0..[range]. */
    @JvmStatic
    fun isInRange(value: Int, range: Int): Boolean = value in 0..range
}
