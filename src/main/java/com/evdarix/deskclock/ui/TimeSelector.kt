/*
 * Wraps the platform time picker with a setter for hour and minute together, and applies the same
 * recursive tinting as the date picker.
 */
package com.evdarix.deskclock.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.TimePicker

/** The time picker of the time dialog. */
class TimeSelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TimePicker(context, attrs) {

    fun setTime(hour: Int, minute: Int) {
        this.hour = hour
        this.minute = minute
    }

    fun setColors(valueColor: Int, textColor: Int) = tintSelector(this, valueColor, textColor)
}
