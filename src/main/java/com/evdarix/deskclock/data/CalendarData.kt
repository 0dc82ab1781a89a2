/*
 * Keeps the calendar page's selected date in one Calendar and builds the month grid from it.
 * getMonthDays clones that Calendar, rewinds it to the start of the week that holds the 1st, and
 * walks forward one day per cell, using the weekday order from DataModel. Each Day is marked as in
 * the month, today or selected by comparing it with that state.
 */
package com.evdarix.deskclock.data

import com.evdarix.deskclock.calendar.CalendarUtils
import java.util.Calendar

/**
 * The calendar page's state: [monthCalendar] holds the selected day, and with it the month shown.
 */
class CalendarData() {
    var monthCalendar: Calendar = Calendar.getInstance()

    /** A date; [month] is Calendar's zero-based month. */
    constructor(year: Int, month: Int, day: Int) : this() {
        // set(year, month, day) changes only those fields, so the time of day stays that of the
        // moment of construction.
        monthCalendar.set(year, month, day)
    }

    /** The date as a Calendar, for the date picker's callers. */
    val date: Calendar get() = monthCalendar

    fun month(): Int = CalendarUtils.getMonth(monthCalendar)

    fun dayOfMonth(): Int = CalendarUtils.getDayOfMonth(monthCalendar)

    fun getSelectedDay(): Int = dayOfMonth()

    fun resetToToday() {
        // Replaces the instance rather than changing it, so a Calendar taken earlier from date
        // keeps the old day.
        monthCalendar = Calendar.getInstance()
    }

    /**
     * The grid of the shown month: [rows] weeks in the user's weekday order, starting with the week
     * of the first day of the month. Days of other months fill the edges.
     */
    fun getMonthDays(rows: Int): Array<Array<Day>> {
        val order = DataModel.getDataModel().weekdayOrder.calendarDays
        // A clone, so walking the cursor never moves the selection.
        val cursor = monthCalendar.clone() as Calendar
        CalendarUtils.setDayOfMonth(cursor, 1)
        // Steps back to the week's first day: if the 1st is a Wednesday and the order is
        // MON_TO_SUN, it goes back two days.
        while (CalendarUtils.getDayOfWeek(cursor) != order[0]) cursor.add(Calendar.DAY_OF_MONTH, -1)
        val today = Calendar.getInstance()
        return Array(rows) {
            Array(7) {
                Day(cursor.timeInMillis).apply {
                    dayNumber = CalendarUtils.getDayOfMonth(cursor)
                    inMonth = CalendarUtils.getMonth(cursor) == month()
                    highlight = CalendarUtils.isSameDay(cursor, today)
                    checked = CalendarUtils.isSameDay(cursor, monthCalendar)
                    // The cursor advances only after the fields are read, so cells run row by row,
                    // one day each; 6 rows give 42 consecutive days.
                    cursor.add(Calendar.DAY_OF_MONTH, 1)
                }
            }
        }
    }

    /** One cell of the month grid. Today is highlighted, the selected day checked. */
    class Day(var timeMillis: Long) {
        var dayNumber: Int = 0
        var inMonth: Boolean = false
        var highlight: Boolean = false
        var checked: Boolean = false
        var hasAlarm: Boolean = false
        var hasEnabledAlarm: Boolean = false
        /** The grid marks the days that have alarms. */
        val hasRedDot: Boolean get() = hasAlarm
    }

    companion object {
        const val millisPerDay: Long = 24 * 60 * 60 * 1000L

        @JvmStatic
        fun ofMillis(timeMillis: Long) = CalendarData().apply { monthCalendar.timeInMillis = timeMillis }
    }
}
