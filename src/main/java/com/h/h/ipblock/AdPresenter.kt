/*
 * A single instance that holds the autoplay flag and reports each ad show as a tracked event,
 * using an empty unit id when none is given.
 */
package com.h.h.ipblock

import com.analytics.EventTracker

/** Presents cached ads: the play mode of the next ad screen, and each show reported. */
class AdPresenter private constructor() {
    /** Whether the next ad screen starts its video by itself. */
    @JvmField
    var autoPlay = false

    fun notifyShow(unitId: String?) {
        EventTracker.track("ad", "presenter", "show", unitId ?: "")
    }

    companion object {
        private val instance = AdPresenter()

        @JvmStatic
        fun getInstance() = instance
    }
}
