/*
 * Builds the alarm dialog's content as a vertical column of title, time range, delete (stored
 * alarms only) and save views. Both entry points end in build, which copies the alarm into the
 * views and writes the views back into the alarm only on a valid save, then calls onAlarmUpdated
 * and then onAlarmSelected or onAlarmChanged.
 */
package com.evdarix.deskclock.alarms

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.android.absbase.ui.widget.RippleTextView
import com.android.absbase.utils.DisplayUtils
import com.evdarix.deskclock.R
import com.evdarix.deskclock.alarms.subview.SetAlarmDeleteSubView
import com.evdarix.deskclock.alarms.subview.SetAlarmTimeRangeSubView
import com.evdarix.deskclock.alarms.subview.SetAlarmTitleSubView
import com.evdarix.deskclock.provider.Alarm
import java.util.Calendar

/** The alarm dialog's content: title, all-day switch, start and end, delete for a stored alarm, and save. */
object AlarmDialogs {

    /** What the alarm dialog reports. Each has a default so a caller takes only the ones it needs. */
    interface AlarmActionListener {
        /** The alarm got the dialog's values. */
        fun onAlarmUpdated(alarm: Alarm) {}
        /** A new alarm was made. */
        fun onAlarmSelected(alarm: Alarm) {}
        /**
         * A delete was asked for a stored alarm; a new alarm's dialog has no delete row.
         */
        fun onAlarmDelete(alarm: Alarm) {}
        /** A stored alarm was changed. */
        fun onAlarmChanged(alarm: Alarm) {}
    }

    /** A new schedule from [start] to an hour later. */
    @JvmStatic
    fun createAlarmView(context: Context, start: Calendar, listener: AlarmActionListener): View {
        val alarm = Alarm().apply {
            type = 1
            startTime = start.clone() as Calendar
            // Both times are clones, so the dialog never changes the caller's Calendar; a start of
            // 10:15 gives an end of 11:15, and 23:30 rolls to 00:30 the next day.
            endTime = (start.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 1) }
        }
        return build(context, alarm, true, listener)
    }

    /** The stored [alarm] to change or delete; none makes a new one starting now. */
    @JvmStatic
    fun createAlarmView(context: Context, alarm: Alarm?, listener: AlarmActionListener): View =
            if (alarm == null) createAlarmView(context, Calendar.getInstance(), listener) else build(context, alarm, false, listener)

    private fun build(context: Context, alarm: Alarm, isNew: Boolean, listener: AlarmActionListener): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(context.resources.getColor(R.color.setalarm_dialog_bg))
        }
        // One set of layout params, shared by the title, delete and save rows, each full width and
        // 56dp tall.
        val full = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(56f))
        val title = SetAlarmTitleSubView(context).apply { id = R.id.setalarm_title_view; title = alarm.label ?: "" }
        val range = SetAlarmTimeRangeSubView(context).apply {
            id = R.id.setalarm_range_view
            // The range view edits clones, so leaving the dialog without saving keeps the alarm's
            // own times.
            startCalendar = alarm.startTime.clone() as Calendar
            endCalendar = alarm.endTime.clone() as Calendar
            allDay = alarm.allDay
        }
        root.addView(title, full)
        root.addView(range, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        if (!isNew) {
            root.addView(SetAlarmDeleteSubView(context).apply {
                id = R.id.setalarm_delete_view
                // Reports the alarm as it was passed in, without the dialog's unsaved edits.
                setOnClickListener { listener.onAlarmDelete(alarm) }
            }, full)
        }
        val save = RippleTextView(context).apply {
            id = R.id.setalarm_save
            setText(R.string.set_alarm_save)
            gravity = Gravity.CENTER
            textSize = 16f
            setTextColor(context.resources.getColor(R.color.setalarm_date_range_text_color))
        }
        save.setOnClickListener {
            // An end before the start stays flagged in the warning colour and is not saved.
            if (range.incorrectTime || range.endCalendar.before(range.startCalendar)) return@setOnClickListener
            // The alarm takes the views' values only after both range checks have passed.
            alarm.label = title.title
            alarm.allDay = range.allDay
            alarm.startTime = range.startCalendar
            alarm.endTime = range.endCalendar
            listener.onAlarmUpdated(alarm)
            // onAlarmUpdated always comes first; a new alarm then goes to onAlarmSelected and a
            // stored one to onAlarmChanged.
            if (isNew) listener.onAlarmSelected(alarm) else listener.onAlarmChanged(alarm)
        }
        root.addView(save, full)
        return root
    }
}
