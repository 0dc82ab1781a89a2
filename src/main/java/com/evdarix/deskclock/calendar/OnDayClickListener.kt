/*
 * Callbacks that carry day taps from a cell up through its week to the month grid's listener.
 */
package com.evdarix.deskclock.calendar

import com.evdarix.deskclock.data.CalendarData

/** Told of a tap on the month grid: the day selected before and the one tapped (equal on a second tap). */
interface OnDayClickListener {
    fun onDayClick(pre: CalendarData.Day?, current: CalendarData.Day?)
}

/** A cell's tap handed up through its week to the month. */
interface InternalDayClickListener {
    /**
     * week is the week that passed the tap on; CalendarWeek puts itself in.
     */
    fun onInternalDayClick(week: CalendarWeek?, day: CalendarDay?, dayData: CalendarData.Day?)
}
