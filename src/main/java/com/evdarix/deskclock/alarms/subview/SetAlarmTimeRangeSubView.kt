/*
 * A settings row with an all-day switch and start and end date and time labels; tapping a label
 * opens a Dialogs date or time picker, whose callback writes the picked fields into startCalendar
 * or endCalendar in place, redraws that label and then runs validateRange. validateRange compares
 * the two calendars: after a start edit it drags the end forward, and after an end edit it only
 * marks the start labels with the warning colour and sets incorrectTime. The label fields stay
 * null until initViews runs, and every write to them skips null views.
 */
package com.evdarix.deskclock.alarms.subview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import com.evdarix.deskclock.R
import com.evdarix.deskclock.calendar.CalendarUtils
import com.evdarix.deskclock.ui.Dialogs
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 设置闹铃起始日期时间的窗口
 *
 */
class SetAlarmTimeRangeSubView : BaseSetAlarmSwitchSubview, View.OnClickListener {

    // 起始日期视图
    private var startDateView: TextView? = null

    // 起始日期时间视图
    private var startTimeView: TextView? = null

    // 终止日期视图
    private var endDateView: TextView? = null

    // 终止日期时间视图
    private var endTimeView: TextView? = null

    /**
     * Reads false and ignores writes while mSwitch is null; changing the checked state also fires
     * the listener set in initViews, which hides or shows the time labels.
     */
    var allDay: Boolean
        get() {
            return mSwitch?.isChecked == true
        }
        set(value) {
            mSwitch?.isChecked = value
        }

    // 正常情况文本颜色
    var textColor: Int = 0
    var textWarningColor: Int = 0
    /**
     * Cleared at the start of every validateRange call and set true only when an end edit leaves
     * the end before the start.
     */
    var incorrectTime: Boolean = false

    // 起始时间
    var startCalendar: Calendar = Calendar.getInstance()
        set(value) {
            // Only whole reassignment redraws the labels here; the pickers change the calendar
            // through CalendarUtils without this setter, so they redraw their label themselves.
            field = value
            setDateText(startDateView, field)
            setTimeText(startTimeView, field)
        }

    // 结束时间
    var endCalendar: Calendar = Calendar.getInstance()
        set(value) {
            field = value
            setDateText(endDateView, field)
            setTimeText(endTimeView, field)
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initViews() {
        super.initViews()

        val resources = resources
        textColor = resources.getColor(R.color.setalarm_date_range_text_color)
        textWarningColor = resources.getColor(R.color.setalarm_date_range_text_warning_color)

        // 设置左侧标题
        mTitle?.text = resources.getString(R.string.set_alarm_all_day)

        // 设置左侧图标
        mIcon?.setImageResource(R.drawable.t_main_icon_calendar)
        mIcon?.setColorFilter(Color.parseColor("#7f7f7f"))

        // 设置右侧内容视图
        mListContent?.setLayoutResource(R.layout.layout_setalarm_time_range)
        // The stub must be inflated before the row lookups below, which search the inflated
        // layout.
        mListContent?.inflate()

        // Both rows use the same child ids, so each lookup is scoped to its own row layout to tell
        // start labels from end labels.
        val startLayout = findViewById<ViewGroup>(R.id.setalarm_schedule_start_date)
        startDateView = startLayout.findViewById(R.id.setalarm_date)
        startTimeView = startLayout.findViewById(R.id.setalarm_time)
        startDateView?.setOnClickListener(this)
        startTimeView?.setOnClickListener(this)

        val endLayout = findViewById<ViewGroup>(R.id.setalarm_schedule_end_date)
        endDateView = endLayout.findViewById(R.id.setalarm_date)
        endTimeView = endLayout.findViewById(R.id.setalarm_time)
        endDateView?.setOnClickListener(this)
        endTimeView?.setOnClickListener(this)

        mSwitch?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    // INVISIBLE keeps the layout space, so the date labels do not move; the
                    // calendars keep their hour and minute.
                    startTimeView?.visibility = View.INVISIBLE
                    endTimeView?.visibility = View.INVISIBLE
                } else {
                    startTimeView?.visibility = View.VISIBLE
                    endTimeView?.visibility = View.VISIBLE
                }
            }
        })

        // Going through the setters fills all four labels now that they exist; both calendars
        // begin at the current moment.
        startCalendar = Calendar.getInstance()
        endCalendar = Calendar.getInstance()
    }

    override fun onClick(view: View?) {
        // The defaults describe the start date label and each branch overrides them; a click on
        // any other view leaves timeView null, so nothing opens.
        var isStart = false
        var isDate = true

        var timeView: TextView? = null
        var calendar: Calendar? = null
        when {
            view == startDateView -> {
                timeView = startDateView
                calendar = startCalendar
                isStart = true
            }
            view == startTimeView -> {
                isDate = false
                timeView = startTimeView
                calendar = startCalendar
                isStart = true
            }
            view == endDateView -> {
                isStart = false
                timeView = endDateView
                calendar = endCalendar
            }
            view == endTimeView -> {
                isDate = false
                isStart = false
                timeView = endTimeView
                calendar = endCalendar
            }
        }
        if (timeView != null && calendar != null) {
            if (isDate) {
                Dialogs.showDatePicker(context, calendar, object : Dialogs.ResultCallback {
                    override fun onResult(vararg objs: Any?) {
                        // A result whose first value is not a Calendar is ignored.
                        val dateValue = objs[0]
                        if (dateValue is Calendar) {
                            val year = CalendarUtils.getYear(dateValue)
                            // The +1 here and -1 below cancel out, so the picked month value is
                            // written back unchanged; hour and minute of the target calendar are
                            // kept.
                            val month = CalendarUtils.getMonth(dateValue) + 1
                            val dayOfMonth = CalendarUtils.getDayOfMonth(dateValue)

                            CalendarUtils.setYear(calendar, year)
                            CalendarUtils.setMonth(calendar, month - 1)
                            CalendarUtils.setDayOfMonth(calendar, dayOfMonth)
                            showDate(timeView, calendar)

                            // isStart decides whether validation repairs the end or only warns on
                            // the start.
                            validateRange(this@SetAlarmTimeRangeSubView, isStart)
                        }
                    }
                })
            } else {
                Dialogs.showTimePicker(context, calendar, object : Dialogs.ResultCallback {
                    override fun onResult(vararg objs: Any?) {
                        // Both values are cast straight to Int; any other type throws
                        // ClassCastException.
                        val hour = objs[0] as Int
                        val minute = objs[1] as Int

                        CalendarUtils.setHour(calendar, hour)
                        CalendarUtils.setMinute(calendar, minute)
                        showTime(timeView, calendar)

                        validateRange(this@SetAlarmTimeRangeSubView, isStart)
                    }

                })
            }
        }
    }

    companion object {
        /**
         * Public wrappers over the private formatters, used by the picker callbacks.
         */
        fun showTime(view: TextView?, calendar: Calendar?) {
            setTimeText(view, calendar)
        }

        fun showDate(view: TextView?, calendar: Calendar?) {
            setDateText(view, calendar)
        }

        /**
         * Example: start set to the 10th at 09:00 while the end is the 8th at 18:00 copies the
         * 10th into the end, and the re-check finds 09:00 before 18:00 and resets the colours; the
         * same end edit with start unchanged instead colours startDateView as a warning, sets
         * incorrectTime and changes neither calendar.
         */
        fun validateRange(view: SetAlarmTimeRangeSubView, isStart: Boolean) {
            view.apply {
                incorrectTime = false
                // Only when the start is after the end does any repair or warning happen; the
                // field checks below look at minutes at most, so a difference only in seconds ends
                // with both labels in the normal colour.
                if (startCalendar.timeInMillis > endCalendar.timeInMillis) {
                    val startYear = CalendarUtils.getYear(startCalendar)
                    val startMonth = CalendarUtils.getMonth(startCalendar)
                    val startDayOfMonth = CalendarUtils.getDayOfMonth(startCalendar)
                    val startHour = CalendarUtils.getHour(startCalendar)
                    val startMinute = CalendarUtils.getMinute(startCalendar)

                    val endYear = CalendarUtils.getYear(endCalendar)
                    val endMonth = CalendarUtils.getMonth(endCalendar)
                    val endDayOfMonth = CalendarUtils.getDayOfMonth(endCalendar)
                    val endHour = CalendarUtils.getHour(endCalendar)
                    val endMinute = CalendarUtils.getMinute(endCalendar)
                    if (startYear > endYear ||
                            (startYear == endYear && startMonth > endMonth) ||
                            (startYear == endYear && startMonth == endMonth && startDayOfMonth > endDayOfMonth)) {
                        // A start edit repairs the end; an end edit never changes either calendar.
                        if (isStart) {
                            // Year, month and day are copied; the check then runs again on the
                            // same date, which moves the end's time too if it is still earlier.
                            CalendarUtils.setYear(endCalendar, startYear)
                            CalendarUtils.setMonth(endCalendar, startMonth)
                            CalendarUtils.setDayOfMonth(endCalendar, startDayOfMonth)

                            setDateText(endDateView, endCalendar)
                            // After the copy both dates match, so the recursive call cannot take
                            // this date branch again.
                            validateRange(this, true)
                        } else {
                            startDateView?.setTextColor(textWarningColor)
                            incorrectTime = true
                        }
                    } else {
                        // The date is no longer reversed, so its warning colour is cleared, but
                        // the same day can still have the times reversed.
                        startDateView?.setTextColor(textColor)

                        // Only hour and minute are compared.
                        if (startHour > endHour || (startHour == endHour && startMinute > endMinute)) {
                            if (isStart) {
                                CalendarUtils.setHour(endCalendar, startHour)
                                CalendarUtils.setMinute(endCalendar, startMinute)

                                setTimeText(endTimeView, endCalendar)
                            } else {
                                startTimeView?.setTextColor(textWarningColor)
                                incorrectTime = true
                            }
                        } else {
                            startTimeView?.setTextColor(textColor)
                        }
                    }
                } else {
                    // The end labels are never recoloured; only the start labels carry the
                    // warning.
                    startDateView?.setTextColor(textColor)
                    startTimeView?.setTextColor(textColor)
                }
            }
        }

        private fun setTimeText(view: TextView?, calendar: Calendar?) {
            // A null calendar falls back to the current moment.
            val date = calendar ?: Calendar.getInstance()
            // Twelve-hour clock with an AM/PM marker in the default locale, so 14:05 shows as
            // 02:05 PM in English.
            val dateFormat = SimpleDateFormat("hh:mm a")
            val time = dateFormat.format(date.timeInMillis)
            view?.text = time
        }

        private fun setDateText(view: TextView?, calendar: Calendar?) {
            val date = calendar ?: Calendar.getInstance()
            // Short weekday name, a comma, then year.month.day with two-digit month and day.
            val dateFormat = SimpleDateFormat("E,yyyy.MM.dd")
            val time = dateFormat.format(date.timeInMillis)
            view?.text = time
        }
    }
}
