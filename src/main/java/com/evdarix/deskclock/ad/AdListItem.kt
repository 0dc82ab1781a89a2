/*
 * An alarm-list row that carries an ad instead of an alarm: its row id is the ad's, and reading
 * alarm throws UnsupportedOperationException.
 */
package com.evdarix.deskclock.ad

import com.evdarix.deskclock.R
import com.evdarix.deskclock.alarms.list.ListItem
import com.evdarix.deskclock.provider.Alarm

/** The ad row of the alarm list. It holds no alarm. */
class AdListItem(val ad: AdItem) : ListItem() {
    override val alarm: Alarm get() = throw UnsupportedOperationException("An ad row holds no alarm")
    override val itemId: Long get() = ad.id

    override fun getLayoutRes(): Int = R.layout.ad_item_bar
}
