/*
 * Sets or clears bits in an int: addFlag(0b01, 0b10) gives 0b11, and removeFlag(0b11, 0b10) gives
 * 0b01.
 */
package com.android.absbase.utils

object BitFlags {
    @JvmStatic
    fun addFlag(flags: Int, flag: Int): Int = flags or flag

    @JvmStatic
    fun removeFlag(flags: Int, flag: Int): Int = flags and flag.inv()
}
