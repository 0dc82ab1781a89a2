/*
 * Robolectric tests for the bedside clock screen and its FlipNumbersView. They cover the flip
 * digits, the minute flip, the next-alarm line, colour, Wi-Fi, flashlight, swipe brightness,
 * auto-hiding buttons and sleep mode's back handling. The helpers start the activity and drain the
 * main looper, compare an ImageView's drawable with a named drawable by bitmap identity, and send
 * one-pointer touches at x 160. AppState and system settings keep their values across start()
 * calls in a test, which is how the colour and brightness tests show a value is kept.
 */
package com.evdarix.deskclock.bedside

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.AppState
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.ui.FlipNumbersView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class BedsideActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The looper is idled after setup so work posted during create and resume has run before any
     * assertion.
     */
    private fun start(intent: Intent = Intent(app, BedsideActivity::class.java)): BedsideActivity =
            Robolectric.buildActivity(BedsideActivity::class.java, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * BitmapDrawables of one resource share their bitmap through the resources' drawable cache, so
     * the same bitmap object means the same drawable; the name doubles as the failure message.
     */
    private fun assertShows(view: ImageView, name: String) {
        val expected = view.resources.getDrawable(view.resources.getIdentifier(name, "drawable", app.packageName))
        assertSame(name, (expected as BitmapDrawable).bitmap, (view.drawable as BitmapDrawable).bitmap)
    }

    /**
     * down time equals event time, and x is fixed at 160, so only the action, time and y vary
     * between touches.
     */
    private fun touch(view: View, action: Int, time: Long, y: Float) =
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 160f, y, 0))

    @Test
    fun flipDigitsShowTheCurrentTime() {
        // In 24-hour mode the hour digits come from HOUR_OF_DAY and the AM/PM label stays empty;
        // 07:45 shows 0 and 7, then 4 and 5.
        Settings.System.putString(app.contentResolver, Settings.System.TIME_12_24, "24")
        val activity = start()
        val now = Calendar.getInstance()
        for ((id, value) in listOf(R.id.hour_layout to now.get(Calendar.HOUR_OF_DAY), R.id.minute_layout to now.get(Calendar.MINUTE))) {
            val digits = activity.findViewById<FlipNumbersView>(id).mFlipNumberViews
            assertShows(digits[0].getChildAt(0) as ImageView, "clock_number_${value / 10}")
            assertShows(digits[1].getChildAt(0) as ImageView, "clock_number_${value % 10}")
        }
        assertEquals("", activity.findViewById<TextView>(R.id.amPm).text.toString())
    }

    @Test
    fun aMinuteChangeWhileShownFlipsTheMinuteDigits() {
        // Marked as shown so the activity starts without the tip.
        AppState.markBedsideTipShown()
        val activity = start()
        val digits = activity.findViewById<FlipNumbersView>(R.id.minute_layout).mFlipNumberViews
        val before = Calendar.getInstance().get(Calendar.MINUTE)
        val zone = TimeZone.getDefault()
        try {
            // The test's clock does not run: a zone 45 minutes on moves the minutes the tick reports.
            TimeZone.setDefault(SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 45 * 60_000, "plus45"))
            // Paused frames hold the flip at its start, so it can be seen midway.
            ShadowChoreographer.setPaused(true)
            // The tick broadcast makes the screen read the time again. Each digit view holds two
            // ImageViews, the lower one at index 1 and the upper one at index 0.
            app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
            shadowOf(Looper.getMainLooper()).idle()
            val minute = Calendar.getInstance().get(Calendar.MINUTE)
            // Mid-flip the new digit lies underneath while the upper half still shows the old one.
            assertShows(digits[1].getChildAt(1) as ImageView, "clock_number_${minute % 10}")
            assertShows(digits[1].getChildAt(0) as ImageView, "clock_number_${before % 10}")
            ShadowChoreographer.setPaused(false)
            // A second of frames finishes the flip, after which both halves of both minute digits
            // show the new value; for example 12 moved on to 57 shows 5 and 7.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            for ((view, digit) in listOf(digits[0] to minute / 10, digits[1] to minute % 10)) {
                for (half in 0..1) assertShows(view.getChildAt(half) as ImageView, "clock_number_$digit")
            }
        } finally {
            // The default zone and the paused frames are process-wide, so they are restored even
            // when an assertion fails.
            ShadowChoreographer.setPaused(false)
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun alarmsSwitchedOffLeaveNoOldNextAlarmAfterATap() {
        // Two enabled one-hour alarms, starting one and two days ahead and both labelled "Later";
        // the next-alarm line ends with that label.
        val alarms = (1..2).map { day ->
            Alarm.addAlarm(app.contentResolver, Alarm().apply {
                type = 1; enabled = true; label = "Later"
                startTime = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, day) }
                endTime = (startTime.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 1) }
            })
        }
        val activity = start()
        val next = activity.findViewById<TextView>(R.id.next_alarm)
        assertTrue(next.text.endsWith("Later"))
        // The alarms are disabled through the provider, and after idling the line is GONE with no
        // restart.
        alarms.forEach { Alarm.updateAlarm(app.contentResolver, it.apply { enabled = false }) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, next.visibility)
        val clock = activity.findViewById<View>(R.id.fullscreen_content)
        // A down and an up at the same point 10 ms apart make a single tap. After 400 ms the
        // line's text is empty, so the tap's refresh does not bring back the old alarm.
        touch(clock, MotionEvent.ACTION_DOWN, 1000, 200f)
        touch(clock, MotionEvent.ACTION_UP, 1010, 200f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals("", next.text.toString())
    }

    @Test
    fun colourButtonCyclesAndKeepsTheColour() {
        // One click moves to the second of filterColors; a new activity reads it back from
        // AppState and colours the date with it.
        start().findViewById<View>(R.id.btn_color).performClick()
        val colour = BedsideActivity.filterColors[1]
        assertEquals(colour, AppState.getClockColor())
        assertEquals(colour, start().findViewById<TextView>(R.id.date).currentTextColor)
    }

    @Test
    fun wifiButtonTogglesWifiAndItsIcon() {
        val wifi = app.getSystemService(WifiManager::class.java)
        // Wi-Fi starts off, and each click flips both the WifiManager state and the button icon.
        wifi.isWifiEnabled = false
        val button = start().findViewById<ImageView>(R.id.btn_wifi)
        assertShows(button, "bedside_icon_wifi_off")
        button.performClick()
        assertTrue(wifi.isWifiEnabled)
        assertShows(button, "bedside_icon_wifi_on")
        button.performClick()
        assertFalse(wifi.isWifiEnabled)
        assertShows(button, "bedside_icon_wifi_off")
    }

    @Test
    fun flashlightAsksForCameraThenTogglesTorch() {
        val cameras = app.getSystemService(CameraManager::class.java)
        // Camera "0" is registered with a flash unit so the flashlight has a torch to switch.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameras).addCamera("0", characteristics)
        val activity = start()
        val button = activity.findViewById<ImageView>(R.id.btn_light)
        // Without the permission, the first click only asks for CAMERA. The torch comes on in the
        // permission result, once CAMERA is granted.
        button.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(shadowOf(cameras).getTorchMode("0"))
        assertShows(button, "bedside_icon_flashlight_on")

        // A double tap on the clock switches it off again.
        val clock = activity.findViewById<View>(R.id.fullscreen_content)
        // Two taps 100 ms apart on the clock form a double tap, which switches the torch off and
        // restores the off icon.
        touch(clock, MotionEvent.ACTION_DOWN, 1000, 200f)
        touch(clock, MotionEvent.ACTION_UP, 1010, 200f)
        touch(clock, MotionEvent.ACTION_DOWN, 1100, 200f)
        touch(clock, MotionEvent.ACTION_UP, 1110, 200f)
        assertFalse(shadowOf(cameras).getTorchMode("0"))
        assertShows(button, "bedside_icon_flashlight_off")
    }

    @Test
    fun verticalSwipeChangesAndKeepsBrightness() {
        // Brightness starts at 100. A 30 px downward move over 50 ms must store a value from 1 to
        // 99, applied to the window as value/255; for example 80 gives about 0.314. A new activity
        // applies the same stored value.
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 100)
        val activity = start()
        val clock = activity.findViewById<View>(R.id.fullscreen_content)
        touch(clock, MotionEvent.ACTION_DOWN, 1000, 150f)
        touch(clock, MotionEvent.ACTION_MOVE, 1050, 180f)
        touch(clock, MotionEvent.ACTION_UP, 1100, 180f)
        val stored = AppState.getBrightness()
        assertTrue("dimmer after a downward swipe: $stored", stored in 1..99)
        assertEquals(stored / 255f, activity.window.attributes.screenBrightness, 0.001f)
        assertEquals(stored / 255f, start().window.attributes.screenBrightness, 0.001f)
    }

    @Test
    fun buttonsHideAfterTheDelayAndComeBackOnTap() {
        AppState.markBedsideTipShown() // its animation would run the clock past the delay
        val activity = start()
        val wifi = activity.findViewById<View>(R.id.btn_wifi)
        assertEquals(View.VISIBLE, wifi.visibility)
        // Six seconds passes the auto-hide delay, so the buttons turn INVISIBLE, and a single tap
        // on the clock brings them back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(View.INVISIBLE, wifi.visibility)
        val clock = activity.findViewById<View>(R.id.fullscreen_content)
        touch(clock, MotionEvent.ACTION_DOWN, 1000, 200f)
        touch(clock, MotionEvent.ACTION_UP, 1010, 200f)
        assertEquals(View.VISIBLE, wifi.visibility)
    }

    @Test
    fun sleepModeLeavesOnFirstBackAndFinishesOnSecond() {
        // startsleep locks portrait. The first back only releases the orientation and keeps the
        // activity, and the second back finishes it.
        val activity = start(Intent(app, BedsideActivity::class.java).putExtra("startsleep", true))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        activity.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun flipNumbersShowAZeroWithoutPrefixAndTakeNewMargins() {
        // With mPrefix false, the number 0 hides the tens digit and shows only the units digit.
        // setMargin(6) becomes the second child's left margin.
        val numbers = FlipNumbersView(app).apply { mPrefix = false }
        numbers.setNumber(0)
        assertEquals(View.INVISIBLE, numbers.mFlipNumberViews[0].visibility)
        assertEquals(View.VISIBLE, numbers.mFlipNumberViews[1].visibility)
        numbers.setMargin(6)
        assertEquals(6, (numbers.getChildAt(1).layoutParams as LinearLayout.LayoutParams).leftMargin)
    }
}
