/*
 * Turns alarm list and dialog actions into AlarmsPresenter calls and remembers the alarm being
 * edited. Only its id survives a saved state; onAlarmClicked sets the alarm again, and
 * handleAlarmSaved rewrites it or, with none, makes a new one. A null presenter makes every write
 * do nothing.
 */
package com.evdarix.deskclock.alarms

import android.app.Fragment
import android.os.Bundle
import com.evdarix.deskclock.calendar.CalendarUtils
import com.evdarix.deskclock.data.Weekdays
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.ui.Dialogs
import java.util.Calendar

/** What the alarm list's rows and dialogs do with an alarm: pick, change, enable, delete. */
class AlarmActionHandler(private val fragment: Fragment, savedState: Bundle?,
                         private val presenter: AlarmsPresenter?, private val listEvents: AlarmListEvents.Listener) {
    /** The alarm being edited; null while a new one is made. */
    private var selectedAlarm: Alarm? = null
    /** The selected alarm's id, kept across a saved state. */
    private var selectedId: Long = savedState?.getLong(KEY_SELECTED_ID, Alarm.INVALID_ID) ?: Alarm.INVALID_ID

    fun setSelectedAlarm(alarm: Alarm?) {
        selectedAlarm = alarm
        selectedId = alarm?.id ?: Alarm.INVALID_ID
    }

    fun saveState(bundle: Bundle) {
        bundle.putLong(KEY_SELECTED_ID, selectedId)
    }

    /** A new alarm made in the alarm dialog. */
    fun onAlarmPicked(alarm: Alarm) {
        presenter?.addAlarm(alarm)
    }

    fun setAlarmEnabled(alarm: Alarm, enabled: Boolean) {
        // Writes only on a real change; the update shows a snackbar but, being minor, does not
        // scroll the list.
        if (alarm.enabled != enabled) {
            alarm.enabled = enabled
            presenter?.updateAlarm(alarm, enabled, true)
        }
    }

    /** Opens the alarm dialog to change or delete the alarm. */
    fun onAlarmClicked(alarm: Alarm) {
        // Selected before the dialog opens, so a later handleAlarmSaved rewrites this alarm.
        setSelectedAlarm(alarm)
        Dialogs.showAlarmDialog(fragment, alarm, this)
    }

    fun handleAlarmChanged(alarm: Alarm) {
        presenter?.updateAlarm(alarm, true, false)
    }

    fun handleAlarmDelete(alarm: Alarm) {
        presenter?.deleteAlarm(alarm)
        // Clearing the selection makes a later save create a new alarm instead of rewriting a
        // deleted one.
        if (selectedAlarm == alarm) setSelectedAlarm(null)
    }

    /** A time set for the selected alarm, or for a new plain alarm at its next occurrence. */
    fun handleAlarmSaved(hour: Int, minute: Int, label: String, weekdays: Weekdays) {
        val alarm = selectedAlarm ?: Alarm()
        val time = Calendar.getInstance()
        CalendarUtils.setHour(time, hour)
        CalendarUtils.setMinute(time, minute)
        time.set(Calendar.SECOND, 0)
        time.set(Calendar.MILLISECOND, 0)
        // A time already past today moves to tomorrow: at 14:30, hour 9 and minute 0 become 09:00
        // tomorrow, while hour 18 stays today.
        if (time.timeInMillis < System.currentTimeMillis()) time.add(Calendar.DAY_OF_MONTH, 1)
        alarm.startTime = time
        // A clone, so start and end never share one Calendar object.
        alarm.endTime = time.clone() as Calendar
        alarm.label = label
        alarm.daysOfWeek = weekdays
        // An alarm without an id was never stored, so it is added; any other one is updated with a
        // snackbar and a scroll to it.
        if (alarm.id == Alarm.INVALID_ID) presenter?.addAlarm(alarm) else presenter?.updateAlarm(alarm, true, false)
    }

    companion object {
        private const val KEY_SELECTED_ID = "selectedAlarmId"
    }
}
