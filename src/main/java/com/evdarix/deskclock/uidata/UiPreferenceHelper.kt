/*
 * Maps a pager index to a tab; an index past the end of the list throws.
 */
package com.evdarix.deskclock.uidata

/** Reads the tab order of the strip from [UiDataModel]. */
object UiPreferenceHelper {
    @JvmStatic
    fun getTab(index: Int): UiDataModel.Tab = UiDataModel.getInstance().tabs[index]
}
