package com.evdarix.deskclock.ad

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ads.core.cache.source.NativeAdSource
import com.android.absbase.AppContext
import com.evdarix.deskclock.R

/** A small ad card: a title row, then the ad's own view or its headline and text in [setAdLayoutId]'s layout. */
class FlowAdView(context: Context) : LinearLayout(context) {
    private val titleLayout: View
    val titleName: TextView?
    private var adLayoutId = R.layout.ad_flow_small_view

    init {
        orientation = VERTICAL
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

    /** Shows the request's ad below the title row; nothing when it has none. */
    fun bind(request: FlowAdRequest) {
        val ad = request.ad ?: return
        while (childCount > 1) removeViewAt(1)
        val card = LayoutInflater.from(context).inflate(adLayoutId, this, false)
        val adView = ad.getAdView()
        if (adView != null) {
            (adView.parent as? ViewGroup)?.removeView(adView)
            card.findViewById<ViewGroup>(R.id.ad_flow_content).addView(adView)
        } else if (ad is NativeAdSource) {
            card.findViewById<TextView>(R.id.ad_flow_headline).text = ad.getHeadline2()
            card.findViewById<TextView>(R.id.ad_flow_body).text = ad.getBody2()
        }
        addView(card)
    }

    companion object {
        @JvmStatic
        fun create() = FlowAdView(AppContext.getContext())
    }
}
