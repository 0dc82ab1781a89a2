/*
 * A vertical card whose first child is always the title row; after bind, the second is the ad view
 * the ad library builds. setAdLayoutId must be called before bind to affect it.
 */
package com.evdarix.deskclock.ad

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ads.cache.AdIntents
import com.android.absbase.AppContext
import com.android.absbase.ui.view.NativeAdViewHolder
import com.evdarix.deskclock.R

/** A small ad card: a title row, then the ad in [setAdLayoutId]'s ad layout. */
class FlowAdView(context: Context) : LinearLayout(context) {
    private val titleLayout: View
    val titleName: TextView?
    private var adLayoutId = R.layout.ad_flow_small_view

    init {
        orientation = VERTICAL
        // Inflated without attaching so that it can be added as child 0, the one child bind keeps.
        titleLayout = LayoutInflater.from(context).inflate(R.layout.ad_flow_title, this, false)
        titleName = titleLayout.findViewById(R.id.ad_flow_title_name)
        addView(titleLayout)
    }

    fun setAdLayoutId(layoutId: Int) {
        adLayoutId = layoutId
    }

    fun setTitleLayoutVisibility(visibility: Int) {
        titleLayout.visibility = visibility
    }

    fun getTitleLayout(): View = titleLayout

    /**
     * Shows the request's ad below the title row, bound by the ad library in [setAdLayoutId]'s ad layout, so
     * that its show and taps reach the ad's loader; nothing when it has none.
     */
    fun bind(request: FlowAdRequest) {
        if (request.ad == null) return
        // Drops any earlier ad, so repeated binds never stack ads under the title.
        while (childCount > 1) removeViewAt(1)
        val holder = NativeAdViewHolder.create(adLayoutId)
        // The ad view is added only when the holder accepts the intent; otherwise the card shows
        // just its title.
        if (holder.handleIntent(AdIntents.toIntent(unitId = request.placementId, ad = null))) addView(holder.createView())
    }

    companion object {
        /**
         * Built on the application context rather than an activity.
         */
        @JvmStatic
        fun create() = FlowAdView(AppContext.getContext())
    }
}
