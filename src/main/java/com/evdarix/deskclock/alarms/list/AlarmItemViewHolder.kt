/*
 * Binds an AlarmItem to a themed alarm row and sends switch toggles and row taps to the item's
 * action handler. bind fills the type, label and summary views, then calls onApplyThemeEvent so
 * the current plugin theme's text color and switch icons win over the layout defaults. The
 * summary's format depends on whether the stable id falls on today and whether the alarm starts
 * and ends on the same day. Factory inflates whatever layout resource arrives as the view type.
 */
package com.evdarix.deskclock.alarms.list

import android.animation.Animator
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.android.absbase.AppContext
import com.evdarix.deskclock.AlarmItemAnimator
import com.evdarix.deskclock.AlarmsAdapter
import com.evdarix.deskclock.R
import com.evdarix.deskclock.calendar.CalendarUtils
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.PluginManager
import com.evdarix.deskclock.plugin.ThemeResources

class AlarmItemViewHolder(itemView: View) : AlarmsAdapter.ViewHolder<AlarmsAdapter.Item>(itemView), AlarmItemAnimator.Holder {
    private val onOffSwitch: SwitchCompat = itemView.findViewById(R.id.onoff) as SwitchCompat
    private val typeView: TextView = itemView.findViewById(R.id.alarm_time_type)
    private val remarkView: TextView = itemView.findViewById(R.id.alarm_time_remark)
    private val summaryView: TextView = itemView.findViewById(R.id.alarm_time_summary)
    private val iconView: ImageView = itemView.findViewById(R.id.alarm_scene_icon)
    private val daysView: TextView = itemView.findViewById(R.id.days_of_week)
    private val dividerView: View = itemView.findViewById(R.id.hairline)

    init {
        // Fires for user toggles and for the programmatic change in bind alike; the cast throws if
        // the bound holder is not an AlarmItem.
        onOffSwitch.setOnCheckedChangeListener { _, isChecked ->
            itemHolder.let {
                it as AlarmItem
                it.actionHandler.setAlarmEnabled(it.item, isChecked)
                updateSwitchIcon()
            }
        }

        itemView.setOnClickListener {
            itemHolder.let {
                it as AlarmItem
                it.actionHandler.onAlarmClicked(it.item)
            }
        }

        // Excludes only the row view itself from accessibility; the child views keep their own
        // settings.
        itemView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun bind(item: AlarmsAdapter.Item) {
        item as AlarmItem
        val alarm = item.item

        // Setting a different value here triggers the listener from init, which passes the state
        // to setAlarmEnabled and refreshes the switch icon.
        if (onOffSwitch.isChecked != alarm.enabled)
            onOffSwitch.isChecked = alarm.enabled

        val context = itemView.context

        // For example, type 1 shows "Schedule" and every other value shows "Unknown".
        typeView.text = when (alarm.type) {
            1 -> "Schedule"
            else -> "Unknown"
        }

        // A null or empty label hides the remark view, so a recycled row never keeps a stale
        // label.
        if (alarm.label != null) {
            if (alarm.label!!.isNotEmpty()) {
                remarkView.text = alarm.label
                remarkView.visibility = View.VISIBLE
                remarkView.contentDescription = context.getString(R.string.label_description) + " " + alarm.label
            } else {
                remarkView.visibility = View.GONE
            }
        } else {
            remarkView.visibility = View.GONE
        }

        // Days and icon are hidden for every alarm in this row type.
        daysView.visibility = View.GONE
        iconView.visibility = View.GONE

        val theme = PluginManager.getCurrentTheme()
        val textColor: String? = theme?.themeData?.textColor
        // Stays null when there is no theme or the theme defines no text color, and the formatters
        // then get null colors.
        val timeColor: Int? = if (textColor != null && theme != null) {
            theme.resolveColor(textColor)
        } else {
            null
        }

        // The summary reads the holder currently bound to this view.
        val holder = itemHolder as AlarmItem
        val holderAlarm = holder.item
        val activeTime = holder.stableId
        // The stable id is compared with the current time as milliseconds; for example, if it is
        // today and the alarm runs from 9:00 to 10:30 on one day, an untimed alarm shows
        // formatTimeRange(9, 0, 10, 30, …).
        if (CalendarUtils.isSameDayMillis(activeTime, System.currentTimeMillis())) {
            if (CalendarUtils.isSameDay(holderAlarm.startTime, holderAlarm.endTime)) {
                val startHour = CalendarUtils.getHour(holderAlarm.startTime)
                val startMinute = CalendarUtils.getMinute(holderAlarm.startTime)
                val endHour = CalendarUtils.getHour(holderAlarm.endTime)
                val endMinute = CalendarUtils.getMinute(holderAlarm.endTime)

                // Timed alarms show hour and minutes. Others show a range made from the start and
                // end hour and minute.
                if (holderAlarm.isTimed()) {
                    if (timeColor != null) {
                        summaryView.text = CalendarUtils.formatTime(holderAlarm.hour, holderAlarm.minutes, timeColor, timeColor)
                    } else {
                        summaryView.text = CalendarUtils.formatTime(holderAlarm.hour, holderAlarm.minutes, null, null)
                    }
                } else {
                    if (timeColor != null) {
                        summaryView.text = CalendarUtils.formatTimeRange(startHour, startMinute, endHour, endMinute, timeColor, timeColor)
                    } else {
                        summaryView.text = CalendarUtils.formatTimeRange(startHour, startMinute, endHour, endMinute, null, null)
                    }
                }
            } else {
                // Multi-day alarms and items whose id is not today fall back to the alarm's own
                // summary text.
                summaryView.text = holderAlarm.getSummaryText(AppContext.getContext())
            }
        } else {
            summaryView.text = holderAlarm.getSummaryText(AppContext.getContext())
        }

        // A null event is accepted because onApplyThemeEvent reads the current theme directly and
        // never uses the event.
        onApplyThemeEvent(null)
    }

    /**
     * Does nothing without a theme or a resolved drawable; otherwise it hides the track and thumb
     * and shows the on or off theme icon as the switch's left compound drawable.
     */
    private fun updateSwitchIcon() {
        val theme = PluginManager.getCurrentTheme() ?: return
        if (onOffSwitch.isChecked) {
            val ic = ThemeResources.getDrawable(theme, theme.themeData.iconSwitchOn)
            if (ic != null) {
                onOffSwitch.trackDrawable = null
                onOffSwitch.thumbDrawable = null
                onOffSwitch.setCompoundDrawablesWithIntrinsicBounds(ic, null, null, null)
            }
        } else {
            val ic = ThemeResources.getDrawable(theme, theme.themeData.iconSwitchOff)
            if (ic != null) {
                onOffSwitch.trackDrawable = null
                onOffSwitch.thumbDrawable = null
                onOffSwitch.setCompoundDrawablesWithIntrinsicBounds(ic, null, null, null)
            }
        }
    }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder, duration: Long): Animator? {
        // Returning null gives no custom animator, so this holder adds no animation of its own.
        return null
    }

    override fun animateChangeWithPayloads(payloads: MutableList<Any>?, fromLeft: Int, fromTop: Int, toLeft: Int, toTop: Int, duration: Long): Animator? {
        return null
    }

    override fun onApplyThemeEvent(event: ApplyThemeEvent?) {
        // With no current theme the views keep whatever colors they already have.
        val theme = PluginManager.getCurrentTheme() ?: return

        var c: Int? = null
        val textColor = theme.themeData.textColor
        if (textColor != null) {
            c = theme.resolveColor(textColor)
        }

        if (c != null) {
            summaryView.setTextColor(c)
            typeView.setTextColor(c)
            remarkView.setTextColor(c)
            daysView.setTextColor(c)
        }

        updateSwitchIcon()
    }

    companion object

    class Factory(private val mLayoutInflater: LayoutInflater) : AlarmsAdapter.ViewHolder.Creator {
        /**
         * viewType is used directly as the layout resource id, so the adapter must report layout
         * ids, such as AlarmItem's getLayoutRes, as view types; passing false lets parent supply
         * layout params without attaching the view.
         */
        override fun createViewHolder(parent: ViewGroup, viewType: Int): AlarmsAdapter.ViewHolder<*> {
            // Inflate the appropriate layout.
            val view = mLayoutInflater.inflate(viewType, parent, false)
            return AlarmItemViewHolder(view)
        }
    }
}
