/*
 * Binds an ad row by moving the ad's view into the row's container; its Factory inflates the row
 * using the view type as the layout resource.
 */
package com.evdarix.deskclock.ad

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evdarix.deskclock.AlarmsAdapter
import com.evdarix.deskclock.R

/** Shows an ad row's view inside its bar. */
class AdBarViewHolder(itemView: View) : AlarmsAdapter.ViewHolder<AdListItem>(itemView) {
    private val container: ViewGroup = itemView.findViewById(R.id.ad_container)

    override fun bind(item: AdListItem) {
        val view = item.ad.view
        // Already in this container, so a rebind of the same ad changes nothing.
        if (view.parent === container) return
        (view.parent as? ViewGroup)?.removeView(view)
        // A view can have only one parent, so it was first taken from any earlier parent; the
        // container then drops any earlier ad.
        container.removeAllViews()
        container.addView(view)
    }

    class Factory(private val context: Context) : AlarmsAdapter.ViewHolder.Creator {
        override fun createViewHolder(parent: ViewGroup, viewType: Int) =
                AdBarViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false))
    }
}
