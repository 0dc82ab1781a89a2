/*
 * Maps keys to change callbacks; notifyAlarmChanged posts to the main looper and runs the
 * callbacks there in registration order.
 */
package com.evdarix.deskclock.alarms

import android.os.Handler
import android.os.Looper

/** Callbacks to tell on the main thread whenever the alarm store changes, each under a key. */
object AlarmObserverRegistry {
    private val callbacks = LinkedHashMap<Int, AlarmChangeCallback>()

    @JvmStatic
    fun register(callback: AlarmChangeCallback, key: Int) {
        callbacks[key] = callback
    }

    @JvmStatic
    fun unregister(key: Int) {
        callbacks.remove(key)
    }

    @JvmStatic
    fun notifyAlarmChanged() {
        // Iterates a copy, so a callback may register or unregister without breaking the loop.
        Handler(Looper.getMainLooper()).post { callbacks.values.toList().forEach { it.onAlarmChanged() } }
    }
}
