/*
 * Robolectric tests that write alarms through Alarm's static helpers into the content provider of
 * the test application and read them back with a plain query. The first test also registers a
 * change callback and counts how often the provider notifies it; the second checks which stored
 * alarm getNextAlarm picks for a given time.
 */
package com.evdarix.deskclock.provider

import android.os.Looper
import com.evdarix.deskclock.alarms.AlarmChangeCallback
import com.evdarix.deskclock.alarms.AlarmObserverRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmProviderTest {
    private val cr = RuntimeEnvironment.getApplication().contentResolver

    /**
     * Builds an enabled alarm that lasts one hour from start; 3,600,000 ms is 60 minutes.
     */
    private fun alarm(label: String, start: Long, enabled: Boolean = true) = Alarm().apply {
        this.label = label
        type = 1
        this.enabled = enabled
        startTime.timeInMillis = start
        endTime.timeInMillis = start + 3_600_000L
    }

    private fun all() = cr.query(Alarm.CONTENT_URI, Alarm.QUERY_COLUMNS, null, null, null)!!.use { c ->
        generateSequence { if (c.moveToNext()) Alarm(c) else null }.toList()
    }

    @Test
    fun storesChangesAndDeletesAlarmsAndTellsTheRegistry() {
        // Counts provider notifications delivered to the callback registered under id 1.
        var changes = 0
        AlarmObserverRegistry.register(object : AlarmChangeCallback {
            override fun onAlarmChanged() { changes++ }
        }, 1)
        val now = System.currentTimeMillis()
        val a = Alarm.addAlarm(cr, alarm("meeting", now + 60_000L))
        // The returned alarm carries the id that was assigned on insert.
        assertTrue(a.id > 0)
        assertEquals(listOf("meeting"), all().map { it.label })

        a.enabled = false
        a.label = "call"
        assertTrue(Alarm.updateAlarm(cr, a))
        val stored = all().single()
        assertEquals("call", stored.label)
        assertFalse(stored.enabled)
        // The update rewrote the label and the enabled flag but kept the start time.
        assertEquals(a.startTime.timeInMillis, stored.startTime.timeInMillis)

        assertTrue(Alarm.deleteAlarm(cr, a.id))
        // A second delete of the same id finds no row and returns false.
        assertFalse(Alarm.deleteAlarm(cr, a.id))
        assertTrue(all().isEmpty())
        // Callbacks are delivered on the main looper, so they are counted only after it has been
        // idled.
        shadowOf(Looper.getMainLooper()).idle()
        // Three notifications: the insert, the update and the first delete; the delete that
        // removed nothing is not counted.
        assertEquals(3, changes)
        // Removes the callback under id 1, so later tests do not run it.
        AlarmObserverRegistry.unregister(1)
    }

    @Test
    fun nextAlarmIsTheSoonestEnabledOneStillToCome() {
        val now = System.currentTimeMillis()
        Alarm.addAlarm(cr, alarm("past", now - 60_000L))
        Alarm.addAlarm(cr, alarm("off", now + 60_000L, enabled = false))
        Alarm.addAlarm(cr, alarm("later", now + 7_200_000L))
        Alarm.addAlarm(cr, alarm("soon", now + 120_000L))
        // past starts a minute before now and off is disabled, so of the remaining two the one two
        // minutes ahead wins over the one two hours ahead.
        assertEquals("soon", Alarm.getNextAlarm(cr, now)!!.label)
        // 10,000,000 ms is about 2.8 hours, later than every stored start, so nothing is left to
        // come.
        assertNull(Alarm.getNextAlarm(cr, now + 10_000_000L))
    }
}
