/*
 * Sets up a page's FAB, hides the two side buttons and handles a FAB tap.
 */
package com.evdarix.deskclock.alarms

import android.widget.Button
import android.widget.ImageView

/** What a page does with DeskClock's FAB and side buttons. */
interface FabActions {
    fun configureFab(fab: ImageView)
    fun hideButtons(left: Button, right: Button)
    fun onFabClick(fab: ImageView)
}
