/*
 * Holds main-screen UI state in one lazily created instance. The selected tab is stored by name in
 * the ui_data preferences, so it survives restarts, while the scrolled-to-top flags live only in
 * memory. selectTab and setTabScrolledToTop record the new value first and then notify a copy of
 * their listener list, so a listener may add or remove listeners during its callback. Tab icons
 * come from the current theme and are reloaded by refresh.
 */
package com.evdarix.deskclock.uidata

import android.content.Context
import android.graphics.drawable.Drawable
import com.android.absbase.AppContext
import com.evdarix.deskclock.R
import com.evdarix.deskclock.plugin.PluginManager
import java.text.DateFormatSymbols

/**
 * State of the main screen: its tabs, the selected tab (kept across launches), whether each tab's
 * page is scrolled to the top, and the labels and timings the screens share.
 */
class UiDataModel private constructor() {

    /**
     * The tabs of the main screen. [drawable] is the current theme's icon for the tab (reloaded by
     * [refresh]); without one the tab shows [iconResId].
     */
    enum class Tab(val labelResId: Int, val iconResId: Int) {
        /**
         * Only CLOCKS and CALENDAR appear in tabs, so the other constants are never returned by
         * getCurrentTab or by the pager mapping.
         */
        ALARMS(R.string.menu_alarm, R.drawable.ic_tab_alarm),
        CLOCKS(R.string.menu_clock, R.drawable.tab_clocks),
        TIMERS(R.string.menu_timer, R.drawable.ic_tab_timer),
        STOPWATCH(R.string.menu_stopwatch, R.drawable.ic_tab_stopwatch),
        CALENDAR(R.string.menu_calendar, R.drawable.tab_calendar);

        var drawable: Drawable? = null
            private set

        /** Name of the tab's icon in a theme, e.g. "tab_calendar". */
        val themeIconName: String get() = "tab_" + name.lowercase()

        internal fun reloadDrawable() {
            // Null when no theme is current, in which case the tab shows iconResId.
            drawable = PluginManager.currentTheme?.getDrawable(themeIconName)
        }
    }

    /** Told when the selected tab's page scrolls away from or back to its top. */
    interface TabScrollListener {
        fun onTabScrolledToTopChanged(tab: Tab, scrolledToTop: Boolean)
    }

    /** The tabs in strip order: one for each page of the pager. */
    val tabs: List<Tab> = listOf(Tab.CLOCKS, Tab.CALENDAR)

    private val tabListeners = ArrayList<TabListener>()
    private val scrollListeners = ArrayList<TabScrollListener>()
    private val scrolledToTop = HashMap<Tab, Boolean>()

    private val prefs get() = AppContext.getContext().getSharedPreferences("ui_data", Context.MODE_PRIVATE)

    fun getAnimDuration(): Long = 250L

    fun getCurrentTab(): Tab {
        val name = prefs.getString(KEY_SELECTED_TAB, null)
        // No stored value, or a stored name that is not in tabs (such as ALARMS), falls back to
        // the first tab, CLOCKS.
        return tabs.firstOrNull { it.name == name } ?: tabs[0]
    }

    fun selectTab(tab: Tab) {
        // Selecting the tab that is already current writes nothing and notifies no one.
        if (tab == getCurrentTab()) return
        prefs.edit().putString(KEY_SELECTED_TAB, tab.name).apply()
        for (listener in ArrayList(tabListeners)) listener.onTabChanged(tab)
    }

    fun addTabListener(listener: TabListener) {
        tabListeners.add(listener)
    }

    fun removeTabListener(listener: TabListener) {
        tabListeners.remove(listener)
    }

    fun addTabScrollListener(listener: TabScrollListener) {
        scrollListeners.add(listener)
    }

    fun removeTabScrollListener(listener: TabScrollListener) {
        scrollListeners.remove(listener)
    }

    /**
     * A tab that has never been reported counts as scrolled to top.
     */
    fun isTabScrolledToTop(tab: Tab): Boolean = scrolledToTop[tab] ?: true

    fun setTabScrolledToTop(tab: Tab, value: Boolean) {
        if (isTabScrolledToTop(tab) == value) return
        scrolledToTop[tab] = value
        for (listener in ArrayList(scrollListeners)) listener.onTabScrolledToTopChanged(tab, value)
    }

    /** Short name of a weekday, given as a [java.util.Calendar] day (SUNDAY = 1). */
    fun getWeekdayLabel(calendarDay: Int): String = DateFormatSymbols.getInstance().shortWeekdays[calendarDay]

    companion object {
        private const val KEY_SELECTED_TAB = "selected_tab"
        /**
         * by lazy is synchronized by default, so concurrent first calls still build just one
         * instance.
         */
        private val model by lazy { UiDataModel() }

        @JvmStatic
        fun getInstance(): UiDataModel = model

        @JvmStatic
        fun getDataModel(): UiDataModel = model

        /** Reloads each tab's icon from the current theme. */
        @JvmStatic
        fun refresh() {
            Tab.values().forEach { it.reloadDrawable() }
        }
    }
}
