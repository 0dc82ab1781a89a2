/*
 * Wraps the platform date picker with a setter that defaults to today and a colouring helper.
 * tintSelector walks the view tree recursively, colouring number wheels with one colour and text
 * views with another.
 */
package com.evdarix.deskclock.ui

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.TextView
import java.util.Calendar

/** The date picker of the date dialog; [month] is Calendar's zero-based month. */
class DaySelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : DatePicker(context, attrs) {
    val day: Int get() = dayOfMonth

    /** Starts at [date], or today when none. */
    fun setTime(date: Calendar?) {
        val c = date ?: Calendar.getInstance()
        updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
    }

    fun setColors(valueColor: Int, textColor: Int) = tintSelector(this, valueColor, textColor)
}

/** Colours a picker's wheels with [valueColor] and its other texts (separators) with [textColor]. */
internal fun tintSelector(view: View, valueColor: Int, textColor: Int) {
    when {
        // This check must come before the ViewGroup case, because NumberPicker is a ViewGroup.
        // Below API 29 the wheel keeps its default colour and its children are not walked.
        view is NumberPicker -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) view.textColor = valueColor
        view is TextView -> view.setTextColor(textColor)
        view is ViewGroup -> (0 until view.childCount).forEach { tintSelector(view.getChildAt(it), valueColor, textColor) }
    }
}
