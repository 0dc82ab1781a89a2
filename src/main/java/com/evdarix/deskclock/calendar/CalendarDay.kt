/*
 * Draws one calendar cell, made of a number, a background shape and a red dot, all derived from
 * the assigned CalendarData.Day. Assigning day, or handling a theme event, triggers refresh.
 * refresh picks the text color from inMonth and highlight, the background from highlight and then
 * checked, and the dot's visibility from hasRedDot. Drawables are loaded at inflation and
 * recolored in place by theme events, and a click hands the cell and its Day to the internal click
 * listener.
 */
package com.evdarix.deskclock.calendar

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.absbase.utils.DisplayUtils
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.CalendarData
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.PluginManager
import com.evdarix.deskclock.plugin.ThemeAware

class CalendarDay : RelativeLayout, ThemeAware {
    private var dayText: TextView? = null
    private var redDot: View? = null
    var bgDrawable: Drawable? = null
    var selectBgDrawable: Drawable? = null
    var redDotDrawable: Drawable? = null
    /**
     * Computed once in init as 2dp in pixels and used as the ring's stroke width when a theme
     * recolors selectBgDrawable.
     */
    val selectBgDrawableStrokeWidth: Int

    internal var mOnInternalDayClickListener: InternalDayClickListener? = null
    var day: CalendarData.Day? = null
        set(value) {
            field = value
            refresh()
        }

    var highlight: Boolean = false

    /**
     * Writes through to the Day, so the checked state survives refresh, which reads it back from
     * there.
     */
    var checked: Boolean = false
        set(checked) {
            field = checked
            day?.let { it.checked = checked }
        }

    var nomalTextColor: Int = -0x1
    /**
     * Copies nomalTextColor's initial value only; later changes to nomalTextColor do not carry
     * over.
     */
    var otherTextColor: Int = nomalTextColor
    var highlightTextColor: Int = -0x1

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onFinishInflate() {
        super.onFinishInflate()
        dayText = findViewById(R.id.day)
        redDot = findViewById(R.id.red_dot)

        setOnClickListener(OnClickListener {
            // Passes null for the week; only this cell and its Day are supplied.
            mOnInternalDayClickListener?.onInternalDayClick(null, this, day)
        })
        // The drawables exist only after inflation, so a theme event handled earlier finds them
        // null and only stores the text colors.
        bgDrawable = getResources().getDrawable(R.drawable.btn_bg_circle)
        selectBgDrawable = getResources().getDrawable(R.drawable.btn_bg_stroke_circle)
        redDotDrawable = getResources().getDrawable(R.drawable.red_dot)
        redDot?.background = redDotDrawable
    }

    init {
        selectBgDrawableStrokeWidth = DisplayUtils.dpToPx(2f)
    }

    fun setText(text: String) {
        dayText?.text = text
    }

    /**
     * Sets all three colors to one value but does not redraw; the change shows on the next
     * refresh.
     */
    fun setTextColor(color: Int) {
        nomalTextColor = color
        highlightTextColor = color
        otherTextColor = color
    }

    fun refresh() {
        day?.dayNumber?.let {
            dayText?.text = it.toString()
        }
        highlight = day?.highlight == true
        checked = day?.checked == true
        // An out-of-month day always uses otherTextColor, even when it is highlighted.
        if (day?.inMonth == true) {
            if (day?.highlight == true) {
                dayText?.setTextColor(highlightTextColor)
            } else {
                dayText?.setTextColor(nomalTextColor)
            }
        } else {
            dayText?.setTextColor(otherTextColor)
        }
        // Highlight wins over checked: a day that is both shows the filled bgDrawable, not the
        // ring.
        dayText?.background = if (day?.highlight == true) {
            bgDrawable
        } else if (day?.checked == true) {
            selectBgDrawable
        } else {
            null
        }
        redDot?.visibility = if (day?.hasRedDot == true) View.VISIBLE else View.GONE
    }

    override fun onApplyThemeEvent(event: ApplyThemeEvent) {
        val theme = PluginManager.currentTheme ?: return
        val textNomalColor = theme.resolveColor(theme.themeData.calendarDayTextColor)
        val textOtherColor = theme.resolveColor(theme.themeData.calendarDayTextDarkColor)
        val textHighlightColor = theme.resolveColor(theme.themeData.calendarDayTextBrightColor)
        val bgHighlightColor = theme.resolveColor(theme.themeData.calendarDayBrightBgColor)
        val redDotColor = theme.resolveColor(theme.themeData.calendarDayRedDotColor)
        bgDrawable?.let {
            if (it is GradientDrawable) {
                // mutate gives this drawable its own state, so recoloring it leaves other
                // drawables loaded from the same resource unchanged.
                it.mutate()
                it.setColor(bgHighlightColor)
            }
        }
        selectBgDrawable?.let {
            if (it is GradientDrawable) {
                it.mutate()
                it.setStroke(selectBgDrawableStrokeWidth, bgHighlightColor)
            }
        }
        redDotDrawable?.let {
            if (it is GradientDrawable) {
                it.mutate()
                it.setColor(redDotColor)
            }
        }
        nomalTextColor = textNomalColor
        otherTextColor = textOtherColor
        highlightTextColor = textHighlightColor
        // Redraws the text with the new colors and reattaches the recolored background.
        refresh()
    }
}
