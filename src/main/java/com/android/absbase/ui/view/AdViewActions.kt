/*
 * What an ad view offers the code that hosts it. The host binds an ad intent, reads the bound ad
 * and the views it was bound into, and dismisses, pauses or releases the view.
 */
package com.android.absbase.ui.view

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ads.core.cache.source.AdBaseView

/** What an ad view offers its users: binding an ad intent, its views, and its lifecycle. */
interface AdViewActions {
    /** Binds the cached ad that the intent's "key_1" names; false when nothing was bound. */
    fun bindAd(intent: Intent): Boolean
    val adType: Int
    val adSource: Int
    val mainImageView: ImageView?
    val loadingView: View?
    val iconView: ImageView?
    val titleView: TextView?
    val descView: TextView?
    val downloadButton: View?
    val choicesContainer: FrameLayout?
    val contentView: ViewGroup?
    val adMarkView: View?
    val nativeAdObject: AdBaseView?
    fun dismiss()
    /** Stops the view's running animations. */
    fun pause()
    fun release()
}
