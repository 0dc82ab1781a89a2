/*
 * Adds, updates and deletes alarms through the content resolver, then asks the list to scroll to
 * the alarm and shows a short snackbar. With no anchor view nothing is shown, and with no list
 * listener nothing scrolls.
 */
package com.evdarix.deskclock.alarms

import android.content.Context
import android.support.design.widget.Snackbar
import android.view.View
import com.evdarix.deskclock.R
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.widget.toast.Toaster

/** Writes alarm changes to the store and tells the user through a snackbar on [snackbarAnchor]. */
class AlarmsPresenter(private val context: Context, private val listEvents: AlarmListEvents.Listener?,
                      private val snackbarAnchor: View?) {

    fun addAlarm(alarm: Alarm) {
        Alarm.addAlarm(context.contentResolver, alarm)
        // The scroll target is the alarm's id as it stands after addAlarm returns.
        listEvents?.setPendingScrollId(alarm.id)
        showSnackbar(R.string.alarm_added)
    }

    /** [popToast] shows the change; a change beyond a [minorUpdate] scrolls the list to the alarm. */
    fun updateAlarm(alarm: Alarm, popToast: Boolean, minorUpdate: Boolean) {
        Alarm.updateAlarm(context.contentResolver, alarm)
        if (!minorUpdate) listEvents?.setPendingScrollId(alarm.id)
        if (popToast) showSnackbar(R.string.alarm_updated)
    }

    fun deleteAlarm(alarm: Alarm) {
        // The snackbar appears only when deleteAlarm returns true.
        if (Alarm.deleteAlarm(context.contentResolver, alarm.id)) showSnackbar(R.string.alarm_deleted)
    }

    /** Takes down the snackbar on screen. */
    fun reset() = Toaster.dismiss()

    private fun showSnackbar(textId: Int) {
        snackbarAnchor?.let { Toaster.show(Snackbar.make(it, textId, Snackbar.LENGTH_SHORT)) }
    }
}
