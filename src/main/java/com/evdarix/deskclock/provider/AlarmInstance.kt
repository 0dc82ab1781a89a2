/*
 * Reads the alarm id and start-time columns from a cursor's current row, and throws when the
 * cursor lacks either column.
 */
package com.evdarix.deskclock.provider

import android.database.Cursor

/** The pending instance of an alarm row: the alarm it belongs to and when it goes off. */
class AlarmInstance(c: Cursor, joinedTable: Boolean) {
    val alarmId: Long = c.getLong(c.getColumnIndexOrThrow(Alarm.ID))
    val time: Long = c.getLong(c.getColumnIndexOrThrow(Alarm.START_TIME))
}

/** The fragment's name for an alarm's instance. */
typealias ProviderInfo = AlarmInstance
