/*
 * Robolectric tests that drive the calendar tab of the main activity only through its views and
 * dialogs, then check the result both on screen and in the alarms read back from the content
 * provider. The setup builds the activity with the calendar tab selected and keeps that tab's
 * fragment view as the page. Each user step is followed by settle(), which pumps the main looper
 * because loader results arrive from a background thread. Each test depends on this order: click,
 * settle, then read back with stored(), rows(), cell() or dot().
 */
package com.evdarix.deskclock.calendar

import android.app.Dialog
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evdarix.deskclock.DeskClock
import com.evdarix.deskclock.R
import com.evdarix.deskclock.alarms.subview.SetAlarmTimeRangeSubView
import com.evdarix.deskclock.alarms.subview.SetAlarmTitleSubView
import com.evdarix.deskclock.data.AppState
import com.evdarix.deskclock.data.CalendarData
import com.evdarix.deskclock.plugin.PluginManager
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.ui.DaySelector
import com.evdarix.deskclock.uidata.UiDataModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AlarmCalendarFragmentTest {
    /**
     * Built fresh for each test in start(), so no view state carries from one test to the next.
     */
    private lateinit var activity: DeskClock
    private lateinit var page: View

    /**
     * Runs before every test, so each test begins on the calendar page with its first load already
     * delivered.
     */
    @Before
    fun start() {
        // The tab is chosen before the activity is built; the lookup two lines down expects a
        // fragment tagged with this tab's name, and its !! fails the setup if there is none.
        UiDataModel.getInstance().selectTab(UiDataModel.Tab.CALENDAR)
        activity = Robolectric.buildActivity(DeskClock::class.java).setup().get()
        page = activity.fragmentManager.findFragmentByTag(UiDataModel.Tab.CALENDAR.name).view!!
        settle()
    }

    /** Loader results come from a background thread. */
    private fun settle(until: () -> Boolean = { true }) {
        // At most 100 rounds of idling plus a 20 ms sleep, so about two seconds of waiting; with
        // the default condition it idles once and returns.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            // If the condition never holds, the loop simply ends and the assertions that follow
            // report the failure.
            if (until()) return
            Thread.sleep(20)
        }
    }

    /**
     * Reads every stored alarm; the sequence ends at the first null, which is when moveToNext()
     * returns false, and use closes the cursor.
     */
    private fun stored() = activity.contentResolver.query(Alarm.CONTENT_URI, Alarm.QUERY_COLUMNS, null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) Alarm(c) else null }.toList() }

    private val list get() = page.findViewById<RecyclerView>(R.id.alarms_recycler_view)

    /**
     * Counts the RecyclerView's attached child views, which are the laid-out rows and not the
     * adapter's items.
     */
    private fun rows() = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Always the most recently shown dialog, so each call made after a click returns whatever that
     * click opened.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Fills the title of the open alarm dialog and saves it; this works for both a new alarm and
     * an edited one.
     */
    private fun saveAlarmDialog(title: String) {
        val d = dialog()
        d.findViewById<SetAlarmTitleSubView>(R.id.setalarm_title_view).title = title
        d.findViewById<View>(R.id.setalarm_save).performClick()
        settle()
    }

    /**
     * Fixed once, when the test instance is constructed, and shared by every helper that looks up
     * tomorrow's cell.
     */
    private val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }

    /**
     * Scans the six week rows of seven cells and returns the first cell on the same calendar day;
     * it throws if the date is not in the displayed grid, and every cell must have its day set.
     */
    private fun cell(date: Calendar): CalendarDay = page.findViewById<ViewGroup>(R.id.week_content).let { weeks ->
        (0 until 6).flatMap { w -> (weeks.getChildAt(w) as ViewGroup).let { wk -> (0 until 7).map { wk.getChildAt(it) as CalendarDay } } }
                .first { CalendarUtils.isSameDay(CalendarUtils.getCalendar(it.day!!.timeMillis), date) }
    }

    private fun tomorrowCell() = cell(tomorrow)

    /**
     * Returns the visibility of the date's red dot, which marks a day that has an alarm.
     */
    private fun dot(date: Calendar) = cell(date).findViewById<View>(R.id.red_dot).visibility

    /** Picks [date] in the month title's day selector. */
    private fun goTo(date: Calendar) {
        // Opens the month title's dialog, sets its day selector to the date and confirms, so the
        // grid and the list move to that date.
        page.findViewById<View>(R.id.month_title).performClick()
        dialog().findViewById<DaySelector>(R.id.day_selector).setTime(date)
        dialog().findViewById<View>(R.id.done).performClick()
        settle()
    }

    /**
     * Collects the text of every TextView under the view, depth first, so a transient message
     * anywhere in the window can be looked for.
     */
    private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun addToggleEditAndDeleteAnAlarm() {
        // A second tap on the selected day adds an alarm at 9:00 on it.
        tomorrowCell().performClick()
        // The first tap only selects tomorrow; the second tap opens the alarm dialog.
        settle()
        tomorrowCell().performClick()
        settle()
        saveAlarmDialog("Dentist")
        // The new row is drawn only after the reload, so waiting continues until one appears.
        settle { rows().isNotEmpty() }
        assertEquals(listOf("Dentist"), stored().map { it.label })
        assertEquals("Dentist", rows().single().findViewById<TextView>(R.id.alarm_time_remark).text.toString())
        assertEquals(View.VISIBLE, tomorrowCell().findViewById<View>(R.id.red_dot).visibility)
        // The activity's next-alarm text also names the new alarm.
        assertTrue(activity.findViewById<TextView>(R.id.nextAlarm).text.contains("Dentist"))

        // The row's switch changes only the enabled flag of the stored alarm.
        rows().single().findViewById<View>(R.id.onoff).performClick()
        settle()
        assertFalse(stored().single().enabled)

        // Tapping the row reopens the dialog on the existing alarm, so saving updates that alarm
        // and single() still holds.
        rows().single().performClick()
        settle()
        saveAlarmDialog("Doctor")
        assertEquals("Doctor", stored().single().label)

        rows().single().performClick()
        settle()
        // Deletion asks for confirmation; btn_ok belongs to the second dialog, which is the latest
        // one by then.
        dialog().findViewById<View>(R.id.setalarm_delete_view).performClick()
        settle()
        dialog().findViewById<View>(R.id.btn_ok).performClick()
        settle { rows().isEmpty() }
        assertTrue(stored().isEmpty())
        // With the only alarm gone, tomorrow loses its mark.
        assertEquals(View.GONE, tomorrowCell().findViewById<View>(R.id.red_dot).visibility)
    }

    @Test
    fun fabOpensTheAlarmDialogAndTheMonthMovesAndComesBackToToday() {
        // The floating button opens the same alarm dialog that the day tap opens.
        activity.findViewById<View>(R.id.fab).performClick()
        settle()
        dialog().findViewById<View>(R.id.setalarm_save).let { assertTrue(it.isShown) }
        dialog().dismiss()
        val title = page.findViewById<TextView>(R.id.month_title)
        val thisMonth = title.text.toString()
        title.performClick()
        val next = Calendar.getInstance().apply { add(Calendar.MONTH, 1) }
        dialog().findViewById<DaySelector>(R.id.day_selector).setTime(next)
        dialog().findViewById<View>(R.id.done).performClick()
        settle()
        // The title shows the month as yyyy-MM, so after picking a date a month ahead it reads,
        // for example, 2030-02 when the test runs in January 2030.
        assertEquals(CalendarUtils.formatCalendar(next, "yyyy-MM"), title.text.toString())
        // The day title brings the grid back to today's month at once, with no settle needed.
        page.findViewById<View>(R.id.day_title).performClick()
        assertEquals(thisMonth, title.text.toString())
    }

    @Test
    fun anAllDayAlarmAYearAndAMonthAwayIsAddedAndMarksAndListsOnlyOnItsDate() {
        // One year and one month ahead, on the 3rd at 9:00; run on 15 May 2030, this gives 3 June
        // 2031 at 9:00.
        val away = Calendar.getInstance().apply {
            add(Calendar.YEAR, 1); add(Calendar.MONTH, 1); set(Calendar.DAY_OF_MONTH, 3); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0)
        }
        activity.findViewById<View>(R.id.fab).performClick()
        settle()
        dialog().findViewById<SetAlarmTimeRangeSubView>(R.id.setalarm_range_view).apply {
            // The alarm is marked all day, yet its end is still set one hour after its start, and
            // the list summary later shows that 09:00 to 10:00 range.
            allDay = true
            startCalendar = away.clone() as Calendar
            endCalendar = (away.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 1) }
        }
        saveAlarmDialog("Trip")
        assertEquals(listOf("Trip"), stored().map { it.label })
        val shown = texts(activity.window.decorView)
        // The confirmation message is found anywhere in the window's text; the missed-alarm
        // message must not appear for a future date.
        assertTrue(shown.contains(activity.getString(R.string.alarm_added)))
        assertFalse(shown.contains(activity.getString(R.string.missed_alarm_has_been_deleted)))
        // No row appears while the page is not showing the alarm's date.
        assertTrue(rows().isEmpty())

        // The same day of this month, and of that month a year earlier, stay unmarked and empty.
        val thisMonth = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 3) }
        assertEquals(View.GONE, dot(thisMonth))
        val yearEarlier = (away.clone() as Calendar).apply { add(Calendar.YEAR, -1) }
        // Same month and day one year earlier: a day with the same number must not pick up the
        // mark.
        goTo(yearEarlier)
        assertEquals(View.GONE, dot(yearEarlier))
        assertTrue(rows().isEmpty())

        goTo(away)
        // Moving to the alarm's date reloads the list, so waiting continues until the row is
        // drawn.
        settle { rows().isNotEmpty() }
        assertEquals(View.VISIBLE, dot(away))
        assertEquals("09:00 AM - 10:00 AM", rows().single().findViewById<TextView>(R.id.alarm_time_summary).text.toString())
    }

    @Test
    fun expandingASecondPlainAlarmCollapsesTheFirst() {
        // Both alarms are inserted straight through the provider with no dialog, so the page must
        // pick up the change on its own.
        for (name in listOf("Tea", "Walk")) Alarm.addAlarm(activity.contentResolver, Alarm().apply { label = name })
        settle { rows().size == 2 }
        fun label(row: View) = row.findViewById<TextView>(R.id.alarm_label).text.toString()
        // A row counts as expanded when it has a delete view.
        fun expanded() = rows().filter { it.findViewById<View>(R.id.delete) != null }.map(::label)
        val first = rows()[0]
        val firstLabel = label(first)
        first.performClick()
        settle()
        assertEquals(listOf(firstLabel), expanded())
        rows().first { label(it) != firstLabel }.performClick()
        settle()
        // Expanding the second row leaves only its label expanded, so the first one collapsed.
        assertEquals(listOf(listOf("Tea", "Walk").single { it != firstLabel }), expanded())
    }

    @Test
    fun withNoThemeTheFabShowsTheBuiltInAddIcon() {
        // The saved theme names a package that is not installed; PluginManager is initialised
        // again so that it reads this setting.
        AppState.saveThemePackage("uninstalled.theme")
        PluginManager.init()
        val again = Robolectric.buildActivity(DeskClock::class.java).setup().get()
        // A tab change has the calendar page configure the button.
        UiDataModel.getInstance().selectTab(UiDataModel.Tab.CLOCKS)
        UiDataModel.getInstance().selectTab(UiDataModel.Tab.CALENDAR)
        settle()
        val fab = again.findViewById<ImageView>(R.id.fab)
        // With no usable theme, the button's drawable comes from the built-in add icon resource.
        assertEquals(R.drawable.ic_add_white_24dp, shadowOf(fab.drawable).createdFromResId)
    }

    @Test
    fun theMonthGridMovesItsSelectionOnItsOwn() {
        val month = page.findViewById<CalendarMonth>(R.id.calendar_month)
        // Records only the previous day passed to each click, so the test can check that it is
        // null.
        val taps = ArrayList<CalendarData.Day?>()
        month.setOnDayClickListener(object : OnDayClickListener {
            override fun onDayClick(pre: CalendarData.Day?, current: CalendarData.Day?) { taps += pre }
        })
        // Uses the grid's own row count rather than a fixed six.
        val cells = page.findViewById<ViewGroup>(R.id.week_content).let { weeks ->
            (0 until month.row).map { w -> (weeks.getChildAt(w) as ViewGroup).let { wk -> (0 until 7).map { wk.getChildAt(it) as CalendarDay } } }
        }
        fun ring(cell: CalendarDay) = cell.findViewById<TextView>(R.id.day).background
        // A January far from today: the 8th is selected, then a day two weeks on is tapped.
        month.setMonth(CalendarData(2030, Calendar.JANUARY, 8).getMonthDays(month.row))
        // Both lookups skip days of the neighbouring months that fill the first and last weeks.
        val eighth = cells.flatten().first { it.day!!.inMonth && it.day!!.dayNumber == 8 }
        val later = cells.flatten().first { it.day!!.inMonth && it.day!!.dayNumber == 22 }
        // The selection is drawn as the background of the day number, so a null background means
        // the day is not selected.
        assertTrue(ring(eighth) != null)
        later.performClick()
        // The grid clears the old selection itself, before any listener could act.
        assertEquals(null, ring(eighth))
        assertTrue(ring(later) != null)

        // A month with no selected day: a tap on the same cell selects it, with no earlier day.
        month.setMonth(CalendarData(2030, Calendar.JANUARY, 8).getMonthDays(month.row).also { it.flatten().forEach { d -> d.checked = false } })
        // The cell views stay in place and take the new month's days, so the same view now holds
        // the 22nd of the unselected month.
        later.performClick()
        assertEquals(null, taps.last())
        assertTrue(later.day!!.checked)
    }
}
