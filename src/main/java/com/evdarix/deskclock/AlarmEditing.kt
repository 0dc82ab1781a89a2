/*
 * Groups the callback that reports an alarm's new name with the tag of the fragment it came from.
 */
package com.evdarix.deskclock

import com.evdarix.deskclock.provider.Alarm

object AlarmEditing {
    /** Told when an alarm's name was edited in the fragment with the given tag. */
    interface AlarmEditListener {
        fun onAlarmEdited(alarm: Alarm, name: String, tag: String)
    }
}
