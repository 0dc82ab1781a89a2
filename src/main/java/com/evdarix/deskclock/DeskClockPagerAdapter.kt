/*
 * Supplies the view pager's pages as fragments, one per tab in the model's order. getPage finds a
 * page in its own map, then in the fragment manager by the tab's name, and only then builds one.
 * instantiateItem and destroyItem queue steps on one shared transaction, which finishUpdate
 * commits and runs at once.
 */
package com.evdarix.deskclock

import android.app.Activity
import android.app.FragmentTransaction
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.evdarix.deskclock.calendar.AlarmCalendarFragment
import com.evdarix.deskclock.uidata.UiDataModel

/**
 * One page for each tab of [UiDataModel.tabs], kept in the activity's fragment manager under a
 * tag per tab, so a recreated activity gets its restored pages back.
 */
class DeskClockPagerAdapter(activity: Activity) : PagerAdapter() {

    private val fragmentManager = activity.fragmentManager
    private val pages = HashMap<UiDataModel.Tab, BaseTabFragment>()
    /**
     * The transaction shared by the calls of one pager update; null between updates.
     */
    private var transaction: FragmentTransaction? = null

    override fun getCount(): Int = UiDataModel.getInstance().tabs.size

    fun getPage(position: Int): BaseTabFragment {
        val tab = UiDataModel.getInstance().tabs[position]
        return pages.getOrPut(tab) {
            // The fragment manager is searched first, so a page restored under its tag is reused
            // instead of a second copy being added.
            fragmentManager.findFragmentByTag(tab.name) as? BaseTabFragment ?: createPage(tab)
        }
    }

    private fun createPage(tab: UiDataModel.Tab): BaseTabFragment = when (tab) {
        UiDataModel.Tab.CALENDAR -> AlarmCalendarFragment()
        else -> ClockFragment()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = getPage(position)
        val ft = transaction ?: fragmentManager.beginTransaction().also { transaction = it }
        // An added page was only detached, so it is attached again; a new page is added under its
        // tab's name, the tag getPage searches for.
        if (page.isAdded) ft.attach(page) else ft.add(container.id, page, page.tab.name)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        val ft = transaction ?: fragmentManager.beginTransaction().also { transaction = it }
        // Detach keeps the fragment in the manager and in pages, so a later instantiateItem
        // attaches the same instance.
        ft.detach(item as BaseTabFragment)
    }

    override fun finishUpdate(container: ViewGroup) {
        transaction?.let {
            transaction = null
            it.commitAllowingStateLoss()
            // Running the commit now means the fragments' views exist before the pager calls
            // isViewFromObject.
            fragmentManager.executePendingTransactions()
        }
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = (item as BaseTabFragment).view === view
}
