/*
 * Gathers static Calendar helpers for the clock and calendar views: field getters and setters,
 * same-day and date-range checks built on a local epoch-day number, and formatting. getCalendar
 * turns timestamps into Calendars in the default time zone and locale, so every millisecond-based
 * check compares local dates. formatTime and formatTimeRange build styled 12-hour text from hour
 * and minute values.
 */
package com.evdarix.deskclock.calendar

import android.annotation.SuppressLint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import com.evdarix.deskclock.SpanUtils
import com.evdarix.deskclock.data.CalendarData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object CalendarUtils {

    @JvmStatic
    fun getYear(calendar: Calendar): Int = calendar.get(Calendar.YEAR)

    /**
     * Calendar months are zero-based, so January is 0.
     */
    @JvmStatic
    fun getMonth(calendar: Calendar): Int = calendar.get(Calendar.MONTH)

    @JvmStatic
    fun setYear(calendar: Calendar, year: Int) = calendar.set(Calendar.YEAR, year)

    @JvmStatic
    fun setMonth(calendar: Calendar, month: Int) = calendar.set(Calendar.MONTH, month)

    @JvmStatic
    fun getDayOfMonth(calendar: Calendar): Int {
        return calendar.get(Calendar.DAY_OF_MONTH)
    }

    @JvmStatic
    fun setDayOfMonth(calendar: Calendar, day: Int) {
        calendar.set(Calendar.DAY_OF_MONTH, day)
    }

    @JvmStatic
    fun getDayOfWeek(calendar: Calendar): Int = calendar.get(Calendar.DAY_OF_WEEK)

    /**
     * getActualMaximum follows the calendar's current year and month, for example 29 for February
     * in a leap year.
     */
    @JvmStatic
    fun getMaxDayOfMonth(calendar: Calendar): Int = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

    @JvmStatic
    fun getHour(calendar: Calendar): Int = calendar.get(Calendar.HOUR_OF_DAY)

    @JvmStatic
    fun getMinute(calendar: Calendar): Int = calendar.get(Calendar.MINUTE)

    @JvmStatic
    fun setHour(calendar: Calendar, hour: Int) = calendar.set(Calendar.HOUR_OF_DAY, hour)

    @JvmStatic
    fun setMinute(calendar: Calendar, minute: Int) = calendar.set(Calendar.MINUTE, minute)

    @JvmStatic
    fun getHourOfTime(timeMillis: Long): Int = getCalendar(timeMillis).get(Calendar.HOUR_OF_DAY)

    @JvmStatic
    fun getMinuteOfTime(timeMillis: Long): Int = getCalendar(timeMillis).get(Calendar.MINUTE)

    /**
     * Compares year, month and day in each calendar's own time zone; the time of day is ignored.
     */
    @JvmStatic
    fun isSameDay(calendar1: Calendar, calendar2: Calendar): Boolean {
        return getYear(calendar1) == getYear(calendar2) && getMonth(calendar1) == getMonth(calendar2) && getDayOfMonth(calendar1) == getDayOfMonth(calendar2)
    }

    @JvmStatic
    fun isSameDayMillis(timestamp1: Long, timestamp2: Long): Boolean {
        return isSameDay(getCalendar(timestamp1), getCalendar(timestamp2))
    }

    /**
     * Returns the Epoch day.
     * @param calendar the calendar
     * @return the Epoch day
     */
    @JvmStatic
    fun getEpochDay(calendar: Calendar?): Int {
        // A null calendar counts as epoch day 0.
        if (calendar == null) {
            return 0
        } else {
            // The zone's offset at that instant, daylight saving included, turns UTC millis into
            // local wall-clock millis, so days split at local midnight.
            val offset = calendar.timeZone.getOffset(calendar.timeInMillis).toLong()
            // Integer division rounds toward zero, so negative local times are floored instead.
            // For example, one hour before the epoch gives -1, and so does local midnight before it.
            if (calendar.timeInMillis + offset < 0) {
                return Math.floorDiv(calendar.timeInMillis + offset, CalendarData.millisPerDay).toInt()
            } else {
                return ((calendar.timeInMillis + offset) / CalendarData.millisPerDay).toInt()
            }
        }
    }

    /**
     * A day is in range when its date lies between the start's and the end's dates, year included.
     */
    @JvmStatic
    fun isDayInRange(startTime: Long, endTime: Long, dayTime: Long): Boolean {
        // Both ends are inclusive and compared by local date only, so a start late in a day still
        // includes that day; if the start's date falls after the end's, no day is in range.
        val day = getEpochDay(getCalendar(dayTime))
        return getEpochDay(getCalendar(startTime)) <= day && day <= getEpochDay(getCalendar(endTime))
    }

    @JvmStatic
    fun getCalendar(timestamp: Long): Calendar {
        // Starts at the current time in the default zone and locale, then replaces the instant.
        return Calendar.getInstance().apply { timeInMillis = timestamp }
    }

    @SuppressLint("SimpleDateFormat")
    @JvmStatic
    fun formatCalendar(calendar: Calendar, format: String): String {
        // A new SimpleDateFormat is made on each call, so names such as months follow the default
        // locale.
        return SimpleDateFormat(format, Locale.getDefault()).format(calendar.time)
    }

    @SuppressLint("SimpleDateFormat")
    @JvmStatic
    fun formatMillis(dayMillis: Long, format: String): String {
        return SimpleDateFormat(format, Locale.getDefault()).format(getCalendar(dayMillis).time)
    }

    @JvmStatic
    fun formatTime(hour: Int, minute: Int, hourColor: Int?, minuteColor: Int?): CharSequence = formatTimeSpans(hour, minute, hourColor, minuteColor)

    @SuppressLint("SimpleDateFormat")
    @JvmStatic
    private fun formatTimeSpans(hour: Int, minute: Int, hourColor: Int?, minuteColor: Int?): CharSequence {
        // Only hour and minute are set; the date, seconds and milliseconds stay at the current
        // time, which the output does not show.
        val calendar = Calendar.getInstance().apply {
            setHour(this, hour)
            setMinute(this, minute)
        }
        // The first expansion wraps the placeholders themselves through SpanUtils.span: ^1 takes
        // the hour color when one is given, and ^2 is half size with the minute color when one is
        // given.
        val spanPattern = "^1 ^2"
        val spanTemplate = if (hourColor != null) {
            if (minuteColor != null) TextUtils.expandTemplate(spanPattern,
                    SpanUtils.span("^1", ForegroundColorSpan(hourColor)),
                    SpanUtils.span("^2", RelativeSizeSpan(.5F), ForegroundColorSpan(minuteColor)))
            else TextUtils.expandTemplate(spanPattern,
                    SpanUtils.span("^1", ForegroundColorSpan(hourColor)),
                    SpanUtils.span("^2", RelativeSizeSpan(.5F)))
        } else {
            if (minuteColor != null) TextUtils.expandTemplate(spanPattern,
                    SpanUtils.span("^1"),
                    SpanUtils.span("^2", RelativeSizeSpan(.5F), ForegroundColorSpan(minuteColor)))
            else TextUtils.expandTemplate(spanPattern,
                    SpanUtils.span("^1"),
                    SpanUtils.span("^2", RelativeSizeSpan(.5F)))
        }

        // The hh:mm a text is split on spaces, so ^1 becomes the clock digits and ^2 the AM/PM
        // marker; hour 19, minute 5 gives "07:05" and "PM", and hour 0 shows as 12.
        return TextUtils.expandTemplate(spanTemplate, *SimpleDateFormat("hh:mm a").format(calendar.timeInMillis).split(" ").toTypedArray())
    }

    @JvmStatic
    fun formatTimeRange(startHour: Int, startMinute: Int, endHour: Int, endMinute: Int, hourColor: Int?, minuteColor: Int?): CharSequence {
        val startTimeSegment = formatTimeSpans(startHour, startMinute, hourColor, minuteColor)
        val endTimeSegment = formatTimeSpans(endHour, endMinute, hourColor, minuteColor)
        // Both ends are styled alike and joined with a spaced hyphen, for example 07:05 PM - 09:30
        // PM.
        return TextUtils.expandTemplate("^1 - ^2", startTimeSegment, endTimeSegment)
    }
}
