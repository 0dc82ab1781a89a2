/*
 * Shows the clock page layout, while the FAB and side buttons keep the base class's hidden
 * defaults.
 */
package com.evdarix.deskclock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evdarix.deskclock.uidata.UiDataModel

/**
 * The clock tab's page: the main clock view (which follows theme changes itself), with no FAB or
 * side buttons.
 */
class ClockFragment : BaseTabFragment(UiDataModel.Tab.CLOCKS) {

    /**
     * Not attached here; the fragment manager adds the returned view to container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.clock_page, container, false)
}
