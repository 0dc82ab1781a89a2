package com.evdarix.deskclock.alarms

import com.evdarix.deskclock.alarms.subview.SetAlarmTimeRangeSubView
import com.evdarix.deskclock.calendar.CalendarUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AlarmRangeTest {
    private val view = SetAlarmTimeRangeSubView(RuntimeEnvironment.getApplication())

    private fun at(day: Int, hour: Int) = Calendar.getInstance().apply { set(2030, Calendar.MARCH, day, hour, 0, 0) }

    @Test
    fun anEndBeforeTheStartIsFlagged() {
        view.startCalendar = at(10, 9)
        view.endCalendar = at(8, 9)
        SetAlarmTimeRangeSubView.validateRange(view, false)
        assertTrue(view.incorrectTime)
        assertEquals(8, CalendarUtils.getDayOfMonth(view.endCalendar))

        view.endCalendar = at(10, 8)
        SetAlarmTimeRangeSubView.validateRange(view, false)
        assertTrue(view.incorrectTime)
        view.endCalendar = at(11, 8)
        SetAlarmTimeRangeSubView.validateRange(view, false)
        assertFalse(view.incorrectTime)
    }

    @Test
    fun aStartAfterTheEndDragsTheEnd() {
        view.startCalendar = at(12, 9)
        view.endCalendar = at(10, 11)
        SetAlarmTimeRangeSubView.validateRange(view, true)
        assertFalse(view.incorrectTime)
        assertEquals(12, CalendarUtils.getDayOfMonth(view.endCalendar))
        assertEquals(11, CalendarUtils.getHour(view.endCalendar))

        view.startCalendar = at(12, 14)
        SetAlarmTimeRangeSubView.validateRange(view, true)
        assertEquals(14, CalendarUtils.getHour(view.endCalendar))
    }
}
