/*
 * Called when the stored alarms change; AlarmObserverRegistry runs it on the main thread.
 */
package com.evdarix.deskclock.alarms

/** Told when the stored alarms change. */
interface AlarmChangeCallback {
    fun onAlarmChanged()
}
