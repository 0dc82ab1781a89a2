/*
 * Tests SetAlarmTimeRangeSubView.validateRange, which compares the view's start and end calendars.
 * The boolean argument chooses how it reacts: false flags a range whose end is not after its
 * start, and true pulls the end forward to follow a start that moved past it. One view serves all
 * the steps of a test, so each call sees the calendars and colours left by the one before.
 */
package com.evdarix.deskclock.alarms

import android.view.ViewGroup
import android.widget.TextView
import com.evdarix.deskclock.R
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

    /**
     * All calendars share one year and month at a whole hour, so only the day and hour differ
     * between cases.
     */
    private fun at(day: Int, hour: Int) = Calendar.getInstance().apply { set(2030, Calendar.MARCH, day, hour, 0, 0) }

    @Test
    fun anEndBeforeTheStartIsFlagged() {
        view.startCalendar = at(10, 9)
        view.endCalendar = at(8, 9)
        // The end on the 8th falls before a start on the 10th: the range is flagged and the end is
        // left on the 8th.
        SetAlarmTimeRangeSubView.validateRange(view, false)
        assertTrue(view.incorrectTime)
        assertEquals(8, CalendarUtils.getDayOfMonth(view.endCalendar))

        // The comparison is on full date and time. The 10th at 08:00 is still before the 10th at
        // 09:00, while the 11th at 08:00 passes even though its hour is earlier.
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
        // The start on the 12th at 09:00 is after the end on the 10th at 11:00. The end moves to
        // the 12th and keeps 11:00, which is already after 09:00.
        SetAlarmTimeRangeSubView.validateRange(view, true)
        assertFalse(view.incorrectTime)
        assertEquals(12, CalendarUtils.getDayOfMonth(view.endCalendar))
        assertEquals(11, CalendarUtils.getHour(view.endCalendar))

        // A start at 14:00 is now past the end's 11:00 on the same day, so the end's hour is
        // raised to 14.
        view.startCalendar = at(12, 14)
        SetAlarmTimeRangeSubView.validateRange(view, true)
        assertEquals(14, CalendarUtils.getHour(view.endCalendar))

        // A start moved past the end's date, later in its day than the end, drags the end's time
        // too, and the start date's earlier warning goes.
        val startDate = view.findViewById<ViewGroup>(R.id.setalarm_schedule_start_date).findViewById<TextView>(R.id.setalarm_date)
        view.startCalendar = at(15, 14)
        view.endCalendar = at(13, 11)
        // The false call leaves the start date in the warning colour. The true call then drags the
        // end to the 15th at 14:00 and sets the start date back to the normal colour.
        SetAlarmTimeRangeSubView.validateRange(view, false)
        assertEquals(view.textWarningColor, startDate.currentTextColor)
        SetAlarmTimeRangeSubView.validateRange(view, true)
        assertEquals(15, CalendarUtils.getDayOfMonth(view.endCalendar))
        assertEquals(14, CalendarUtils.getHour(view.endCalendar))
        assertEquals(view.textColor, startDate.currentTextColor)
    }
}
