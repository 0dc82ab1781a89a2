/*
 * Takes a page's FAB and side-button flags as one int.
 */
package com.evdarix.deskclock

/** Applies the FAB and side-button flags described at DeskClock.applyFabFlags. */
interface FabFlagsCallback {
    fun applyFabFlags(flags: Int)
}
