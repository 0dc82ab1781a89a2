/*
 * One week of day cells in a month grid. After inflation each cell reports its taps here, and the
 * week passes them on with itself as the week; day, text, colour, refresh and theme calls go to
 * every cell in child order.
 */
package com.evdarix.deskclock.calendar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.evdarix.deskclock.data.CalendarData
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.ThemeAware

/**
 * A row of seven CalendarDay cells: a week of the month grid, or the weekday titles. A cell's tap
 * goes to [mOnInternalDayClickListener] with this week.
 */
class CalendarWeek @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs), InternalDayClickListener, ThemeAware {
    internal var mOnInternalDayClickListener: InternalDayClickListener? = null
    var days: Array<CalendarData.Day>? = null
        private set

    /**
     * Every child must be a CalendarDay, or the cast throws; the list is rebuilt on each read.
     */
    private val cells get() = (0 until childCount).map { getChildAt(it) as CalendarDay }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The cells exist only once inflation is done, so they are wired here rather than in the
        // constructor.
        cells.forEach { it.mOnInternalDayClickListener = this }
    }

    override fun onInternalDayClick(week: CalendarWeek?, day: CalendarDay?, dayData: CalendarData.Day?) {
        mOnInternalDayClickListener?.onInternalDayClick(this, day, dayData)
    }

    fun setDays(days: Array<CalendarData.Day>?) {
        this.days = days
        // A missing or short array gives the extra cells a null day: four days fill cells 0 to 3
        // and clear cells 4 to 6.
        cells.forEachIndexed { i, cell -> cell.day = days?.getOrNull(i) }
    }

    /**
     * texts needs an entry for every cell.
     */
    fun setText(texts: Array<String>) = cells.forEachIndexed { i, cell -> cell.setText(texts[i]) }

    fun setTextColor(color: Int) = cells.forEach { it.setTextColor(color); it.refresh() }

    fun refresh() = cells.forEach { it.refresh() }

    /** Moves the week down by [offset] px, which keeps it in sight while the title collapses. */
    fun setOffset(offset: Int) {
        translationY = offset.toFloat()
    }

    override fun onApplyThemeEvent(event: ApplyThemeEvent) = cells.forEach { it.onApplyThemeEvent(event) }
}
