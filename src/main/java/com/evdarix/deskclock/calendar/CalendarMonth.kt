/*
 * Holds a month grid of CalendarWeek rows plus a hidden reviewWeek, and tracks which day cell is
 * checked. setMonth fills each row and finds the selected week and day. Clicks from any week
 * arrive at onInternalDayClick, which moves the check from the old cell to the new one, redraws
 * both and tells the OnDayClickListener the old and new Day data. Theme events are passed down to
 * reviewWeek and every row.
 */
package com.evdarix.deskclock.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.CalendarData
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.ThemeAware

class CalendarMonth : RelativeLayout, InternalDayClickListener, ThemeAware {
    private var selectedDay: CalendarDay? = null
    var selectedWeek: CalendarWeek? = null
        private set
    internal var weekContainer: ViewGroup? = null
    internal var reviewWeek: CalendarWeek? = null
    /**
     * Taken from the week container's child count at inflation, so it stays 0 until
     * onFinishInflate runs and setMonth fills nothing before then.
     */
    var row: Int = 0
    val weekCount: Int get() = row
    private var onDayClickListener: OnDayClickListener? = null

    fun setOnDayClickListener(listener: OnDayClickListener?) {
        onDayClickListener = listener
    }

    override fun onApplyThemeEvent(event: ApplyThemeEvent) {
        reviewWeek?.onApplyThemeEvent(event)
        (0 until row).forEach {
            (weekContainer?.getChildAt(it) as CalendarWeek).onApplyThemeEvent(event)
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        clipChildren = false
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        clipChildren = false
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        reviewWeek = findViewById(R.id.review_calendar_week) as? CalendarWeek
        // The hidden review row reports clicks to the same handler as the grid rows.
        reviewWeek?.mOnInternalDayClickListener = this
        reviewWeek?.visibility = View.GONE
        weekContainer = findViewById(R.id.week_content)
        weekContainer?.clipChildren = false
        row = weekContainer?.childCount ?: 0
    }

    fun setMonth(daysOfMonth: Array<Array<CalendarData.Day>>) {
        // A month with no checked day leaves no day selected.
        selectedDay = null
        // daysOfMonth needs at least row entries, and each week's children must be CalendarDay
        // cells in the same order as that row's Day array.
        for (rowIndex in 0 until row) {
            (weekContainer?.getChildAt(rowIndex) as CalendarWeek).let { week ->
                week.tag = rowIndex
                week.mOnInternalDayClickListener = this
                week.setDays(daysOfMonth[rowIndex])
                daysOfMonth[rowIndex].forEachIndexed { i, day ->
                    if (day.highlight || day.checked) {
                        // When several rows qualify, the last one wins; selectedDay likewise ends
                        // as the last checked cell.
                        selectedWeek = week
                        if (day.checked) {
                            selectedDay = week.getChildAt(i) as CalendarDay
                        }
                    }
                }
            }
        }
    }

    override fun onInternalDayClick(week: CalendarWeek?, day: CalendarDay?, dayData: CalendarData.Day?) {
        val preDay = selectedDay
        // Clicking the already selected cell changes nothing, but the listener is still told, with
        // the same Day as old and new.
        if (selectedDay != day) {
            selectedDay?.checked = false
            day?.checked = true
            selectedDay = day
            // The week of the cell just unchecked redraws. A click from reviewWeek leaves
            // selectedWeek unchanged.
            selectedWeek?.refresh()
            if (week != reviewWeek) {
                selectedWeek = week
            }
            day?.refresh()
        }
        onDayClickListener?.onDayClick(preDay?.day, day?.day)
    }
}
