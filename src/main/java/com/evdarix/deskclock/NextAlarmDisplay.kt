/*
 * Writes the next alarm and today's date into the clock views. register ties a clock view to
 * AlarmObserverRegistry only while it is attached, so each alarm change reruns update. update
 * reads the store on every call, and the date and seconds formats follow the current locale and
 * settings.
 */
package com.evdarix.deskclock

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.view.View
import android.widget.TextClock
import android.widget.TextView
import com.evdarix.deskclock.alarms.AlarmChangeCallback
import com.evdarix.deskclock.alarms.AlarmObserverRegistry
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.ui.MainClockView
import java.util.Locale

/** Shows the next enabled alarm and the date on the clock view and the bedside clock. */
object NextAlarmDisplay {

    /** Keeps the clock view's next alarm current while alarms change and the view is attached. */
    @JvmStatic
    fun register(clockView: MainClockView) {
        val callback = object : AlarmChangeCallback {
            override fun onAlarmChanged() = update(clockView.context, clockView)
        }
        clockView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // The key is the view's hash code, so each clock view holds one entry and a second
            // attach replaces it.
            override fun onViewAttachedToWindow(v: View) = AlarmObserverRegistry.register(callback, v.hashCode())
            override fun onViewDetachedFromWindow(v: View) = AlarmObserverRegistry.unregister(v.hashCode())
        })
        // A view that is already attached gets no attach callback, so it is registered here at
        // once.
        if (clockView.isAttachedToWindow) AlarmObserverRegistry.register(callback, clockView.hashCode())
    }

    /** The date and the next alarm change with the time, so the clock view wants the time ticks. */
    @JvmStatic
    fun isTickEnabled(): Boolean = true

    @JvmStatic
    fun update(context: Context, clockView: MainClockView) {
        // Either view may be missing from the layout; update skips a null view.
        update(context, clockView.findViewById(R.id.nextAlarmIcon), clockView.findViewById<TextView>(R.id.nextAlarm))
    }

    /** Fills [text] with the next alarm's time and label; with none both views hide and the text is emptied. */
    @JvmStatic
    fun update(context: Context, icon: View?, text: TextView?) {
        // Asked against the current time on every call; nothing is kept between calls.
        val next = Alarm.getNextAlarm(context.contentResolver, System.currentTimeMillis())
        // GONE collapses both views, so a missing alarm leaves no gap.
        val visibility = if (next == null) View.GONE else View.VISIBLE
        icon?.visibility = visibility
        text?.visibility = visibility
        text?.text = if (next == null) "" else {
            // The abbreviated weekday is always shown; a timed alarm adds its time and any other
            // alarm its date.
            val time = DateUtils.formatDateTime(context, next.startTime.timeInMillis, DateUtils.FORMAT_SHOW_WEEKDAY or
                    DateUtils.FORMAT_ABBREV_WEEKDAY or if (next.isTimed()) DateUtils.FORMAT_SHOW_TIME else DateUtils.FORMAT_SHOW_DATE)
            // A missing or empty label leaves the time text as it is; otherwise the label follows
            // after one space.
            if (next.label.isNullOrEmpty()) time else "$time ${next.label}"
        }
    }

    /** Shows today's date on the clock view in the short skeleton, the long one for accessibility. */
    @JvmStatic
    fun updateDates(abbrevSkeleton: String?, fullSkeleton: String?, clockView: MainClockView) {
        val dateView = clockView.findViewById<TextView>(R.id.date) ?: return
        val now = System.currentTimeMillis()
        val locale = Locale.getDefault()
        // getBestDateTimePattern turns the skeleton into the locale's own field order and
        // punctuation; a null skeleton falls back to the short or the long default.
        dateView.text = DateFormat.format(DateFormat.getBestDateTimePattern(locale, abbrevSkeleton ?: "EEEMMMd"), now)
        dateView.contentDescription = DateFormat.format(DateFormat.getBestDateTimePattern(locale, fullSkeleton ?: "EEEEMMMMd"), now)
    }

    @JvmStatic
    fun setDigitalSeconds(clock: TextClock, showSeconds: Boolean) {
        // With seconds on, a quarter past nine in the evening shows as 9:15:07 PM in 12-hour mode
        // and as 21:15:07 in 24-hour mode.
        clock.format12Hour = if (showSeconds) "h:mm:ss a" else "h:mm a"
        clock.format24Hour = if (showSeconds) "H:mm:ss" else "H:mm"
    }
}
