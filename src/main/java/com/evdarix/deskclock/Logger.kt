/*
 * Keeps the tab strip's drop shadow in step with the model's scroll state and selected tab, and
 * writes formatted warnings to the log.
 */
package com.evdarix.deskclock

import android.util.Log
import android.view.View
import com.evdarix.deskclock.uidata.TabListener
import com.evdarix.deskclock.uidata.UiDataModel

/**
 * Shows the drop shadow under the tab strip while the selected tab's page is scrolled away from
 * its top, until [stop].
 */
class DropShadowController(private val dropShadow: View, private val model: UiDataModel) : UiDataModel.TabScrollListener, TabListener {

    init {
        model.addTabScrollListener(this)
        model.addTabListener(this)
        // Registration happens before the first update, so the shadow starts right and follows
        // every later change.
        update()
    }

    override fun onTabScrolledToTopChanged(tab: UiDataModel.Tab, scrolledToTop: Boolean) = update()

    override fun onTabChanged(tab: UiDataModel.Tab) = update()

    private fun update() {
        val scrolled = !model.isTabScrolledToTop(model.getCurrentTab())
        // INVISIBLE rather than GONE keeps the shadow's space in the layout.
        dropShadow.visibility = if (scrolled) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Until this runs, the model keeps this controller and its view as listeners.
     */
    fun stop() {
        model.removeTabScrollListener(this)
        model.removeTabListener(this)
    }
}

/** Logs the app's warnings. */
object Logger {
    private const val TAG = "DeskClock"

    @JvmStatic
    fun w(format: String, vararg args: Any?) {
        // The message goes through String.format, so a literal percent sign must be doubled.
        Log.w(TAG, String.format(format, *args))
    }
}
