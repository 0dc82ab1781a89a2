/*
 * Entry screen that either shows a timed splash or asks for privacy consent, then hands off to the
 * DeskClock activity. When AppState reports ads enabled, the splash stub is inflated and a
 * DelayedLaunch is posted. Otherwise the privacy view is inflated, and PrivacyAcceptListener
 * launches the clock once the user accepts. Both paths end in launchDeskClock, which starts the
 * clock and finishes this activity so it leaves the back stack.
 */
package com.evdarix.deskclock.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.RelativeLayout
import com.android.absbase.utils.thread.TaskScheduler
import com.evdarix.deskclock.DeskClock
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.AppState

class SplashActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if (AppState.isAdEnabled()) {
            val layout = findViewById<ViewStub>(R.id.viewstub_splash).inflate() as RelativeLayout
            // The background image is looked up as optional, so a layout without it is simply
            // skipped.
            val ivBackground: ImageView? = layout.findViewById(R.id.iv_background)
            ivBackground?.visibility = View.GONE
            // Keep the splash on screen briefly before opening the clock
            TaskScheduler.postDelayed(DelayedLaunch(this), 2000)
        } else {
            val privacyViewStub = findViewById<ViewStub>(R.id.viewstub_privacy_check)
            val splashPrivacyView = privacyViewStub.inflate() as SplashPrivacyView
            splashPrivacyView.setOnPrivacyViewClickListener(PrivacyAcceptListener(this))
        }
        // The launch count rises on every creation, whichever branch ran.
        AppState.launchCount++
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {

        @JvmStatic
        fun launchDeskClock(activity: SplashActivity) {
            val home = Intent(activity, DeskClock::class.java)
            activity.startActivity(home)
            activity.finish()
        }
    }
}
