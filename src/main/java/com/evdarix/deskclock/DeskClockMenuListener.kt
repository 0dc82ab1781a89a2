/*
 * Hides the activity's more button while the drop-down menu is shown and makes it visible again
 * when the menu is hidden.
 */
package com.evdarix.deskclock

import android.view.View
import com.evdarix.deskclock.ui.MainDropDownMenuLayout

internal class DeskClockMenuListener internal constructor(private val activity: DeskClock) : MainDropDownMenuLayout.OnMenuListener {
    override fun onMenuHidden() {
        activity.moreButton.visibility = View.VISIBLE
    }

    override fun onMenuShown() {
        activity.moreButton.visibility = View.INVISIBLE
    }
}
