/*
 * Declares what the alarm list page takes from presenters and handlers: a row id to scroll to and
 * a time set for an alarm.
 */
package com.evdarix.deskclock.alarms

import com.evdarix.deskclock.data.Weekdays

object AlarmListEvents {
    /** The alarm list's page: scrolls to a stored alarm and takes a time set for an alarm. */
    interface Listener {
        fun setPendingScrollId(pendingScrollId: Long)
        fun onAlarmSaved(hour: Int, minute: Int, label: String, weekdays: Weekdays)
    }
}
