/*
 * Plain alarm rows that switch between a collapsed and an expanded layout. Toggling isExpanded
 * changes getLayoutRes and calls notifyItemChanged, so the row is shown again by the other holder;
 * both holders share the time, label and switch binding of ExpandableAlarmViewHolder.
 */
package com.evdarix.deskclock.alarms.list

import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evdarix.deskclock.AlarmsAdapter
import com.evdarix.deskclock.R
import com.evdarix.deskclock.alarms.AlarmActionHandler
import com.evdarix.deskclock.calendar.CalendarUtils
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.provider.AlarmInstance

/** A plain alarm's row (type 0): collapsed it shows time, label and switch; expanded also its summary and delete. */
class ExpandableAlarmItem(alarm: Alarm, instance: AlarmInstance?, actionHandler: AlarmActionHandler) :
        AlarmItemBase(alarm, instance, actionHandler) {
    var isExpanded = false
        private set

    override fun getLayoutRes(): Int = if (isExpanded) R.layout.alarm_time_expanded else R.layout.alarm_time_collapsed

    fun onExpanded() {
        // Nothing happens when the row is already expanded, so the list is not notified twice.
        if (!isExpanded) {
            isExpanded = true
            notifyItemChanged()
        }
    }

    fun collapse() {
        if (isExpanded) {
            isExpanded = false
            notifyItemChanged()
        }
    }
}

/** Binds the views both row forms share; a tap toggles the form. */
abstract class ExpandableAlarmViewHolder(itemView: View) : AlarmsAdapter.ViewHolder<ExpandableAlarmItem>(itemView) {
    private val time: TextView = itemView.findViewById(R.id.alarm_time)
    private val label: TextView = itemView.findViewById(R.id.alarm_label)
    private val onOff: SwitchCompat = itemView.findViewById(R.id.onoff)

    init {
        // Set once per holder; the lambdas read itemHolder when they fire, so they act on
        // whichever item is bound at that moment.
        onOff.setOnCheckedChangeListener { _, checked -> itemHolder.actionHandler.setAlarmEnabled(itemHolder.item, checked) }
        // A tap anywhere on the row toggles between the two forms.
        itemView.setOnClickListener { if (itemHolder.isExpanded) itemHolder.collapse() else itemHolder.onExpanded() }
    }

    override fun bind(item: ExpandableAlarmItem) {
        time.text = CalendarUtils.formatTime(item.item.hour, item.item.minutes, null, null)
        label.text = item.item.label
        // Setting isChecked fires the listener above, so it changes only when it differs from the
        // alarm; setAlarmEnabled also ignores an unchanged state.
        if (onOff.isChecked != item.item.enabled) onOff.isChecked = item.item.enabled
    }
}

class CollapsedAlarmViewHolder(itemView: View) : ExpandableAlarmViewHolder(itemView) {
    class Factory(private val inflater: LayoutInflater) : AlarmsAdapter.ViewHolder.Creator {
        override fun createViewHolder(parent: ViewGroup, viewType: Int) =
                CollapsedAlarmViewHolder(inflater.inflate(viewType, parent, false))
    }
}

class ExpandedAlarmViewHolder(itemView: View) : ExpandableAlarmViewHolder(itemView) {
    /**
     * Only the expanded layout has the summary and delete views.
     */
    private val summary: TextView = itemView.findViewById(R.id.alarm_time_summary)

    init {
        // The handler deletes the alarm and clears its selection when this alarm was the selected
        // one.
        itemView.findViewById<View>(R.id.delete).setOnClickListener { itemHolder.actionHandler.handleAlarmDelete(itemHolder.item) }
    }

    override fun bind(item: ExpandableAlarmItem) {
        super.bind(item)
        summary.text = item.item.getSummaryText(itemView.context)
    }

    class Factory(private val context: Context) : AlarmsAdapter.ViewHolder.Creator {
        override fun createViewHolder(parent: ViewGroup, viewType: Int) =
                ExpandedAlarmViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false))
    }
}
