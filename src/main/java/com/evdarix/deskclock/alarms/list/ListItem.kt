/*
 * Row types of the alarm list: every row exposes an alarm, and an alarm row takes its row id from
 * that alarm.
 */
package com.evdarix.deskclock.alarms.list

import com.evdarix.deskclock.AlarmsAdapter
import com.evdarix.deskclock.alarms.AlarmActionHandler
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.provider.AlarmInstance

/** A row of the calendar's alarm list. */
abstract class ListItem : AlarmsAdapter.Item() {
    abstract val alarm: Alarm
}

/** A row showing one alarm, with the handler its controls report to. */
abstract class AlarmItemBase(val item: Alarm, val instance: AlarmInstance?, val actionHandler: AlarmActionHandler) : ListItem() {
    /**
     * alarm and item are the same object.
     */
    override val alarm: Alarm get() = item
    override val itemId: Long get() = item.id
}
