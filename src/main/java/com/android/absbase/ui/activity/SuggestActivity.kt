/*
 * Shows one cached ad full screen from an intent, with a cancel button that closes the activity,
 * and destroys the view holder when the activity goes away.
 */
package com.android.absbase.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.all.`in`.one.R
import com.android.absbase.ui.view.NativeAdViewHolder

/**
 * Shows the cached ad an ad intent names ("key_1") in the BaseAdView layout the intent gives
 * ("key_2", the card style by default), wrapped in its network's ad view; closes when there is
 * no ad to show.
 */
class SuggestActivity : Activity() {
    private var holder: NativeAdViewHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val holder = NativeAdViewHolder(layoutInflater, intent.getIntExtra("key_2", R.layout.sc_layout_style))
        // Without a bound ad, the activity closes before any content is set.
        if (!holder.handleIntent(intent)) {
            finish()
            return
        }
        // The holder is kept only after a successful bind, so onDestroy destroys only a holder
        // that was shown.
        this.holder = holder
        setContentView(holder.createView())
        // The cancel button is wired only if the layout has one.
        holder.adView.findViewById<View>(R.id.ad_btn_cancel)?.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        holder?.destroy()
        super.onDestroy()
    }
}
