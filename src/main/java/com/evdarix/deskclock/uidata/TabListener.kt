/*
 * Callback that UiDataModel.selectTab calls only when the selection actually changes.
 */
package com.evdarix.deskclock.uidata

/** Told when the selected tab of [UiDataModel] changes. */
interface TabListener {
    fun onTabChanged(tab: UiDataModel.Tab)
}
