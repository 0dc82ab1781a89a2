/*
 * Models one calendar alarm and maps it to and from rows of the alarms content provider. Rows are
 * read through the Cursor constructor and written through toValues, which leaves out the id:
 * inserts get a new id, and updates address the row by URI. The companion holds the column names
 * and URIs, and the insert, update, delete and next-alarm queries that use them.
 */
package com.evdarix.deskclock.provider

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.CursorLoader
import android.database.Cursor
import android.net.Uri
import android.text.format.DateUtils
import com.evdarix.deskclock.calendar.CalendarUtils
import com.evdarix.deskclock.data.Weekdays
import java.util.Calendar

/**
 * One alarm of the calendar: a plain alarm (type 0) at a time on some weekdays, or a schedule
 * (type 1) from a start to an end date and time. Rows live in [AlarmProvider].
 */
class Alarm() {
    var id: Long = INVALID_ID
    var label: String? = null
    var type: Int = 0
    var enabled: Boolean = true
    var allDay: Boolean = false
    var startTime: Calendar = Calendar.getInstance()
    var endTime: Calendar = Calendar.getInstance()
    var daysOfWeek: Weekdays = Weekdays.NONE

    val hour: Int get() = CalendarUtils.getHour(startTime)
    val minutes: Int get() = CalendarUtils.getMinute(startTime)

    /**
     * The cursor must sit on a row that holds every column; getColumnIndexOrThrow throws
     * IllegalArgumentException for a missing one. Flags count as true only when stored as 1.
     */
    constructor(c: Cursor) : this() {
        id = c.getLong(c.getColumnIndexOrThrow(ID))
        label = c.getString(c.getColumnIndexOrThrow(LABEL))
        type = c.getInt(c.getColumnIndexOrThrow(TYPE))
        enabled = c.getInt(c.getColumnIndexOrThrow(ENABLED)) == 1
        allDay = c.getInt(c.getColumnIndexOrThrow(ALL_DAY)) == 1
        startTime = CalendarUtils.getCalendar(c.getLong(c.getColumnIndexOrThrow(START_TIME)))
        endTime = CalendarUtils.getCalendar(c.getLong(c.getColumnIndexOrThrow(END_TIME)))
        // fromBits masks the stored value to seven bits.
        daysOfWeek = Weekdays.fromBits(c.getInt(c.getColumnIndexOrThrow(DAYS_OF_WEEK)))
    }

    fun isTimed(): Boolean = !allDay

    /** An enabled alarm has a pending instance (its next start). */
    fun hasProvider(): Boolean = enabled

    /** A repeating plain alarm rings on its weekdays, anything else within its start and end days. */
    fun occursOn(dayMillis: Long): Boolean = if (type == 0 && daysOfWeek.isRepeating)
        /**
         * For example, an alarm with only Monday set (bits 1) occurs on a Monday's millis and on
         * no other day; schedules and non-repeating alarms use the date range instead.
         */
        daysOfWeek.isBitOn(CalendarUtils.getDayOfWeek(CalendarUtils.getCalendar(dayMillis)))
    else CalendarUtils.isDayInRange(startTime.timeInMillis, endTime.timeInMillis, dayMillis)

    fun getSummaryText(context: Context): String {
        val flags = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY or
                // The time appears only for timed alarms, not all-day ones; formatDateRange joins
                // start and end into one range text.
                DateUtils.FORMAT_ABBREV_ALL or (if (isTimed()) DateUtils.FORMAT_SHOW_TIME else 0)
        return DateUtils.formatDateRange(context, startTime.timeInMillis, endTime.timeInMillis, flags)
    }

    fun toValues(): ContentValues = ContentValues().apply {
        // A null label is stored as an empty string; the id is left out.
        put(LABEL, label ?: "")
        put(TYPE, type)
        put(ENABLED, if (enabled) 1 else 0)
        put(ALL_DAY, if (allDay) 1 else 0)
        put(START_TIME, startTime.timeInMillis)
        put(END_TIME, endTime.timeInMillis)
        put(DAYS_OF_WEEK, daysOfWeek.bits)
    }

    /**
     * Identity is the row id alone, so every unsaved alarm (INVALID_ID) equals every other.
     */
    override fun equals(other: Any?): Boolean = other is Alarm && other.id == id
    override fun hashCode(): Int = id.hashCode()

    companion object {
        const val INVALID_ID = -1L
        const val AUTHORITY = "com.evdarix.deskclock"
        @JvmField val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY/alarms")
        const val ID = "_id"
        const val LABEL = "label"
        const val TYPE = "type"
        const val ENABLED = "enabled"
        const val ALL_DAY = "all_day"
        const val START_TIME = "start_time"
        const val END_TIME = "end_time"
        const val DAYS_OF_WEEK = "days_of_week"
        @JvmField val QUERY_COLUMNS = arrayOf(ID, LABEL, TYPE, ENABLED, ALL_DAY, START_TIME, END_TIME, DAYS_OF_WEEK)

        @JvmStatic
        fun getContentUri(id: Long): Uri = ContentUris.withAppendedId(CONTENT_URI, id)

        // Loads every alarm with all the query columns, earliest start first.
        @JvmStatic
        fun getAlarmsCursorLoader(context: Context): CursorLoader =
                CursorLoader(context, CONTENT_URI, QUERY_COLUMNS, null, null, "$START_TIME ASC")

        /** Stores a new alarm and gives it the row id. */
        @JvmStatic
        fun addAlarm(cr: ContentResolver, alarm: Alarm): Alarm {
            // insert must return a row URI: a null result throws NullPointerException at !!, and
            // parseId reads the id from the URI's last segment.
            alarm.id = ContentUris.parseId(cr.insert(CONTENT_URI, alarm.toValues())!!)
            return alarm
        }

        // An unsaved alarm returns false without calling the resolver; otherwise the result is
        // true only when exactly one row changed.
        @JvmStatic
        fun updateAlarm(cr: ContentResolver, alarm: Alarm): Boolean =
                alarm.id != INVALID_ID && cr.update(getContentUri(alarm.id), alarm.toValues(), null, null) == 1

        // Like updateAlarm: false for INVALID_ID, and true only when exactly one row was deleted.
        @JvmStatic
        fun deleteAlarm(cr: ContentResolver, id: Long): Boolean =
                id != INVALID_ID && cr.delete(getContentUri(id), null, null) == 1

        /** The enabled alarm that starts soonest at or after [now], or null. */
        @JvmStatic
        fun getNextAlarm(cr: ContentResolver, now: Long): Alarm? =
                cr.query(CONTENT_URI, QUERY_COLUMNS, "$ENABLED = 1 AND $START_TIME >= ?",
                        arrayOf(now.toString()), "$START_TIME ASC")?.use { if (it.moveToFirst()) Alarm(it) else null }
    }
}
