/*
 * Wraps an alarm, its optional instance and the action handler as a list item, adds a stable id,
 * and always uses the scene row layout; saving and restoring state is left wholly to
 * AlarmItemBase.
 */
package com.evdarix.deskclock.alarms.list

import android.os.Bundle
import com.evdarix.deskclock.R
import com.evdarix.deskclock.alarms.AlarmActionHandler
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.provider.AlarmInstance

class AlarmItem(alarm: Alarm, id: Long, instance: AlarmInstance?, actionHandler: AlarmActionHandler) : AlarmItemBase(alarm, instance, actionHandler) {
    private val alarmInstance: AlarmInstance? = instance
    /**
     * AlarmItemViewHolder also reads this id as a millisecond time when it picks the summary
     * format.
     */
    val stableId: Long = id
    private val alarmActionHandler: AlarmActionHandler = actionHandler

    override fun getLayoutRes(): Int {
        // Every alarm type currently uses the scene layout.
        return R.layout.alarm_time_scene
    }

    override fun saveState(bundle: Bundle) {
        super.saveState(bundle)
    }

    override fun restoreState(bundle: Bundle) {
        super.restoreState(bundle)
    }
}
