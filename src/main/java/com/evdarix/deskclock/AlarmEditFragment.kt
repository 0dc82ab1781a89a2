/*
 * Gives alarm editing a lazily built presenter, which holds the fragment's activity and view as
 * they are at first access.
 */
package com.evdarix.deskclock

import android.app.Fragment
import com.evdarix.deskclock.alarms.AlarmsPresenter

/** A page that edits alarms; DeskClock stores the edits it reports through [alarmPresenter]. */
class AlarmEditFragment : Fragment() {
    val alarmPresenter: AlarmsPresenter by lazy { AlarmsPresenter(activity, null, view) }
}
