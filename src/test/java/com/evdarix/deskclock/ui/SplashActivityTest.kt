/*
 * Robolectric tests of the splash screen for its two cases: a first launch that asks for privacy
 * consent, and a later launch after consent has been given. The first test follows the policy
 * link, the consent check box and the agree button, and checks the saved ad setting and the
 * activity that gets started. The second test idles the main looper in two steps to check when
 * DeskClock is started.
 */
package com.evdarix.deskclock.ui

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import com.evdarix.deskclock.DeskClock
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.AppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * Sends a real down and up event at (1, 1) instead of performClick, so the button's touch
     * handling runs, then drains the looper.
     */
    private fun tap(view: View) {
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstLaunchAsksConsentThenOpensDeskClock() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val agree = activity.findViewById<Button>(R.id.btn_privacy_check)
        val check = activity.findViewById<View>(R.id.iv_check_privacy)

        activity.findViewById<View>(R.id.tv_check_privacy).performClick()
        // The policy text opens a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)

        // The box is clicked twice: after the first click, agreeing starts nothing and leaves ads
        // off; after the second, agreeing goes through.
        check.performClick()
        tap(agree)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(AppState.isAdEnabled())

        check.performClick()
        tap(agree)
        assertTrue(AppState.isAdEnabled())
        // Agreeing with the box in this state turns ads on, starts DeskClock and finishes the
        // splash.
        assertEquals(DeskClock::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun laterLaunchShowsSplashThenDeskClock() {
        // Consent already given, so the splash shows its icon and no consent button.
        AppState.acceptPrivacy()
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(activity.findViewById<View>(R.id.icon).isShown)
        assertNull(activity.findViewById<View>(R.id.btn_privacy_check))

        // At 1900 ms nothing has been started; by 2100 ms DeskClock has, so the delay falls
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(DeskClock::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
