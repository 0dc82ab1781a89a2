/*
 * Stores a set of weekdays as a seven-bit mask and maps Calendar day constants onto it; Order
 * lists the display orders of the week.
 */
package com.evdarix.deskclock.data

import java.util.Calendar

/** A set of weekdays kept as bits, bit 0 Monday to bit 6 Sunday. */
class Weekdays private constructor(val bits: Int) {

    /**
     * Any set bit counts as repeating; NONE has none.
     */
    val isRepeating: Boolean get() = bits != 0

    fun isBitOn(calendarDay: Int): Boolean = bits and bitOf(calendarDay) != 0

    /** The order the week is shown in, as Calendar day constants. */
    enum class Order(vararg days: Int) {
        MON_TO_SUN(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
                Calendar.SATURDAY, Calendar.SUNDAY),
        SAT_TO_FRI(Calendar.SATURDAY, Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                Calendar.THURSDAY, Calendar.FRIDAY),
        SUN_TO_SAT(Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY);

        val calendarDays: List<Int> = days.toList()
    }

    companion object {
        @JvmField val NONE = Weekdays(0)

        /** Monday is bit 0 and Sunday bit 6. */
        private fun bitOf(calendarDay: Int) = 1 shl ((calendarDay + 5) % 7)

        /**
         * Masks to the low seven bits, so higher bits are dropped: 0x1ff becomes 0x7f.
         */
        @JvmStatic
        fun fromBits(bits: Int) = Weekdays(bits and 0x7f)

        /**
         * bitOf maps Calendar constants with (day + 5) % 7: MONDAY (2) goes to bit 0, FRIDAY (6)
         * to bit 4 and SUNDAY (1) to bit 6, so Monday plus Friday gives 0x11. A repeated day just
         * sets the same bit again.
         */
        @JvmStatic
        fun fromCalendarDays(vararg calendarDays: Int) = Weekdays(calendarDays.fold(0) { b, d -> b or bitOf(d) })
    }
}
