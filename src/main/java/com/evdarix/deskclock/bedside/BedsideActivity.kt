/*
 * Shows a full-screen bedside clock with flip-digit hour and minute views, date, AM/PM marker and
 * next alarm, plus buttons that toggle Wi-Fi, mobile data, the flashlight and the clock color.
 * While the activity is resumed, time broadcasts and alarm-change callbacks refresh the display;
 * while its window is attached, a network listener refreshes the radio icons. One Handler runs two
 * timed tasks: fading the controls out after hideDelay, and clearing keep-screen-on after a
 * timeout chosen by the current mode. Taps restart both through resetTimers. Vertical swipes
 * change a brightness stored in AppState that applies only to this window, and the chosen color is
 * stored there too and tinted over the whole view tree.
 */
package com.evdarix.deskclock.bedside

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.absbase.AppContext
import com.android.absbase.receiver.NetworkStateReceiver
import com.android.absbase.utils.DisplayUtils
import com.android.absbase.utils.ToastUtils
import com.android.permissions.compat.PermissionCallbacks
import com.android.permissions.compat.PermissionManager
import com.evdarix.deskclock.R
import com.evdarix.deskclock.NextAlarmDisplay
import com.evdarix.deskclock.alarms.AlarmChangeCallback
import com.evdarix.deskclock.alarms.AlarmObserverRegistry
import com.evdarix.deskclock.data.AppState
import com.evdarix.deskclock.function.ConnectivityUtils
import com.evdarix.deskclock.function.DeviceToggles
import com.evdarix.deskclock.function.MobileDataControl
import com.evdarix.deskclock.function.WifiControl
import com.evdarix.deskclock.ui.FlipNumbersView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Passes itself as the PermissionCallbacks when forwarding permission results to permissionHelper,
 * and handles clicks for its own buttons in onClick.
 */
class BedsideActivity : Activity(), ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener,
        PermissionCallbacks {

    /**
     * Starts as modeSleep, which makes resetTimers use the bedside screen timeout unless sleepMode
     * is set.
     */
    private var currentMode = modeSleep
    /**
     * -1 only until onCreate loads the stored color or falls back to the first entry of
     * filterColors.
     */
    private var clockColor = -1
    private var permissionHelper = PermissionManager.getHelper()

    private val handler = Handler()
    /**
     * Only clears FLAG_KEEP_SCREEN_ON. The system's normal screen timeout can then turn the
     * display off.
     */
    private val screenOffRunnable = Runnable { clearKeepScreenOn() }

    /**
     * The same key goes to AlarmObserverRegistry.register in onResume and unregister in onPause,
     * so each resume's new anonymous callback can be removed by key.
     */
    private val listenerKey = hashCode()

    /**
     * Set to true only by exitActivity, and reset to false on start and restart.
     */
    private var finishing: Boolean = false
    private lateinit var colorButton: ImageView
    /**
     * Set by the start-sleep intent extra and cleared by the first back press. While it is true,
     * resetTimers uses the sleep screen timeout instead.
     */
    private var sleepMode: Boolean = false

    private lateinit var hourView: FlipNumbersView
    private lateinit var minuteView: FlipNumbersView

    private lateinit var dateView: TextView
    private lateinit var amPmView: TextView
    private lateinit var hideAnimation: AlphaAnimation
    private lateinit var fadeOutAnimation: AlphaAnimation
    private lateinit var showAnimation: AlphaAnimation
    private lateinit var nextAlarmView: TextView
    private lateinit var alarmIcon: ImageView
    private lateinit var wifiButton: ImageView
    private lateinit var gprsButton: ImageView
    private lateinit var lightButton: ImageView
    private lateinit var exitButton: ImageView
    private lateinit var tipView: ImageView
    private lateinit var bedsideLayout: RelativeLayout

    private lateinit var fullscreenView: GestureDetectorView
    /**
     * Height in pixels that a full brightness sweep spans. 0 means not measured yet;
     * adjustBrightness computes it on first use and findViews resets it.
     */
    private var swipeRange: Int = 0

    private val networkListener = object : NetworkStateReceiver.NetworkListener {
        override fun onNetworkChanged() {}

        // Any network state change refreshes both the Wi-Fi and the mobile-data icon, whichever
        // radio changed.
        override fun onNetworkStateChanged(type: NetworkStateReceiver.NetworkType, state: NetworkStateReceiver.NetworkState) {
            updateMobileIcon()
            updateWifiIcon()
        }
    }

    /**
     * Updates the clock on each minute change, and on a time or time-zone change, while it is shown.
     */
    private val timeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateTime()
        }
    }

    /**
     * Posted hideDelay after showButtons or resetTimers to fade out the eight controls. The clock
     * digits and the AM/PM view are not in the list and stay visible.
     */
    private val autoHideRunnable = Runnable {
        if (fullscreenView != null) {
            // fadeOutAnimation is one shared object started on eight views, so onAnimationStart
            // may fire more than once. Hiding all eight views is idempotent, so that causes no
            // harm.
            fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {

                // The views become INVISIBLE when the fade starts. A parent still draws a child
                // while it is animating, so the fade stays visible, and the views remain hidden
                // after it ends.
                override fun onAnimationStart(animation: Animation) {
                    if (fullscreenView != null) {
                        forEachView(arrayOf(
                                wifiButton,
                                exitButton,
                                gprsButton,
                                lightButton,
                                dateView,
                                nextAlarmView,
                                alarmIcon,
                                colorButton)) { it.visibility = View.INVISIBLE }
                    }
                }

                override fun onAnimationEnd(animation: Animation) {}

                override fun onAnimationRepeat(animation: Animation) {}
            })

            forEachView(arrayOf(wifiButton, exitButton, gprsButton, lightButton, dateView, nextAlarmView,
                    alarmIcon, colorButton)) { it.startAnimation(fadeOutAnimation) }
        }
    }

    /**
     * Applies the action to each view in array order.
     */
    private fun forEachView(views: Array<View>, action: (View) -> Unit) = views.forEach { action(it) }

    /**
     * Reads the system brightness setting, which uses a 0–255 scale. If reading the setting
     * throws, it returns 255, the top of that scale.
     */
    private fun getScreenBrightness(): Int {
        return try {
            Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Exception) {
            255
        }
    }

    /**
     * -1 maps to a negative screenBrightness, which tells the window to follow the system
     * brightness. Other values are scaled to 0..1; for example, 128 gives about 0.502.
     */
    private fun setWindowBrightness(brightness: Int) {
        val window = window
        val layoutParams = window.attributes
        layoutParams.screenBrightness = if (brightness == -1)
            -1f
        else
            brightness.toFloat() / 255f
        window.attributes = layoutParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bedside)
        // The color has to be known before findViews, because findViews calls applyColor.
        clockColor = AppState.getClockColor()
        // -1 means no stored color. clockColor holds a color value, not a position in
        // filterColors.
        clockColor = if (clockColor == -1) filterColors[0] else clockColor

        // All three animations use animationDuration. The fade-out runs when the controls
        // auto-hide, and showAnimation runs when they reappear.
        fadeOutAnimation = AlphaAnimation(1.0f, 0.0f)
        fadeOutAnimation.duration = animationDuration
        hideAnimation = AlphaAnimation(1.0f, 0.0f)
        hideAnimation.duration = animationDuration
        showAnimation = AlphaAnimation(0.0f, 1.0f)
        showAnimation.duration = animationDuration

        // findViews also posts showButtons, hides the system bars and tints the views.
        findViews()
        // Intents that reach the running instance are handled again in onNewIntent.
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun cycleColor() {
        // Starts at filterColors.size, which means "not found". A stored color missing from the
        // list then wraps to index 0 below.
        var index = filterColors.size
        for (i in filterColors.indices) {
            if (filterColors[i] == clockColor) {
                index = i
                break
            }
        }

        // Cycle to the next color.
        index = if (index < filterColors.size - 1) index + 1 else 0
        // With five colors, index 2 becomes 3, index 4 wraps to 0, and a not-found 5 also becomes
        // 0.
        clockColor = filterColors[index]
        AppState.setClockColor(clockColor)
        applyColor()
    }

    /**
     * Restarts the auto-hide countdown on every call, so the controls stay up for a full hideDelay
     * after the latest tap.
     */
    private fun showButtons() {
        if (fullscreenView != null) {
            handler.removeCallbacks(autoHideRunnable)
            handler.postDelayed(autoHideRunnable, hideDelay)

            forEachView(arrayOf(wifiButton, exitButton, gprsButton, lightButton, dateView, nextAlarmView,
                    alarmIcon, colorButton)) { view ->
                if (view.visibility != View.VISIBLE) {
                    // Only hidden views fade in, so tapping while the controls are shown does not
                    // restart their animation. clearAnimation first cancels a fade-out that is
                    // still running.
                    view.visibility = View.VISIBLE
                    view.clearAnimation()
                    view.startAnimation(showAnimation)
                }
            }
        }
    }

    /**
     * Runs after each setContentView (onCreate and onConfigurationChanged), so every lateinit
     * reference and listener is bound to the current layout.
     */
    private fun findViews() {
        fullscreenView = findViewById(R.id.fullscreen_content) as GestureDetectorView
        amPmView = findViewById(R.id.amPm) as TextView
        dateView = findViewById(R.id.date) as TextView
        exitButton = findViewById(R.id.btn_exit) as ImageView
        gprsButton = findViewById(R.id.btn_gprs) as ImageView
        lightButton = findViewById(R.id.btn_light) as ImageView
        nextAlarmView = findViewById(R.id.next_alarm) as TextView
        hourView = findViewById(R.id.hour_layout) as FlipNumbersView
        minuteView = findViewById(R.id.minute_layout) as FlipNumbersView
        wifiButton = findViewById(R.id.btn_wifi) as ImageView
        alarmIcon = findViewById(R.id.alarm_icon) as ImageView
        tipView = findViewById(R.id.tip_view) as ImageView
        bedsideLayout = findViewById(R.id.bedside_layout) as RelativeLayout
        colorButton = findViewById(R.id.btn_color) as ImageView

        // tipView gets this listener, but onClick has no branch for its id, so tapping the tip
        // only resets the timers.
        forEachView(arrayOf(wifiButton, gprsButton, lightButton, exitButton, tipView, colorButton)) { it.setOnClickListener(this) }

        fullscreenView.setFullscreenclockListener(object : GestureDetectorView.FullscreenclockListener {
            override fun onDoubleTap() {
                toggleFlashlight()
            }

            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceY: Float) {
                // The 15dp edge margin is in pixels. Drags starting this close to an edge are left
                // to the system bars.
                val edge = EDGE_MARGIN
                if (e1.rawX < edge || e1.rawX > DisplayUtils.getScreenWidth() - edge || e1.rawY < edge || e1.rawY > DisplayUtils.getScreenHeight() - edge) {
                    // Ignore touches near the screen edges.
                    return
                }
                // GestureDetector reports distanceY as previous Y minus current Y, so an upward
                // swipe gives a positive value and raises the brightness.
                adjustBrightness(distanceY)
            }

            override fun onSingleTap() {
                showButtons()
                resetTimers()
            }
        })

        val resources = resources
        val orientation = resources.configuration.orientation
        // Reset so that adjustBrightness measures the new layout's height again.
        swipeRange = 0

        // Posted rather than called directly, so the controls fade in after this setup returns.
        handler.post { showButtons() }
        hideSystemUi()
        applyColor()

        // The tip runs only while AppState still allows it.
        if (AppState.shouldShowBedsideTip()) {
            val tip = findViewById<View>(R.id.tip_view)
            val anim = AnimationUtils.loadAnimation(this, R.anim.bedside_tip_animation) as AnimationSet

            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // The tip is marked as shown when its animation starts, so it is not shown
                    // again even if the animation is interrupted.
                    AppState.markBedsideTipShown()
                }

                override fun onAnimationEnd(animation: Animation) {
                    tip.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })

            // Waits 500 ms before showing the tip and starting its animation.
            fullscreenView.postDelayed({
                tip.visibility = View.VISIBLE
                tip.startAnimation(anim)
            }, 500L)
        } else {
            tipView.visibility = View.GONE
        }
    }

    /**
     * Tints every TextView and ImageView under the root with clockColor.
     */
    private fun applyColor() {
        tintChildren(fullscreenView, clockColor)
    }

    /**
     * Recurses depth-first. A view that is a TextView or an ImageView is tinted directly, and only
     * other ViewGroups are descended into. setColorFilter(int) uses the SRC_ATOP blend mode.
     */
    private fun tintChildren(group: ViewGroup?, color: Int) {
        if (group == null) return
        for (i in 0..group.childCount - 1) {
            val child = group.getChildAt(i)
            if (child is TextView) {
                child.setTextColor(color)
            } else if (child is ImageView) {
                child.setColorFilter(color)
            } else if (child is ViewGroup) {
                tintChildren(child, color)
            }
        }
    }

    /**
     * Besides the clock, this refreshes the mobile-data and flashlight icons and the next alarm.
     * The Wi-Fi icon is refreshed only by clicks and the network listener.
     */
    private fun updateTime() {
        updateMobileIcon()
        updateFlashlightIcon()

        val context = applicationContext
        val c = Calendar.getInstance()
        val currentHour: Int
        // In 12-hour mode Calendar.HOUR is 0–11, so 0 is shown as 12. For example, 12:30 AM and
        // 12:30 PM both give HOUR 0, which is displayed as 12.
        if (AppState.is24HourFormat()) currentHour = c.get(Calendar.HOUR_OF_DAY)
        else {
            var temp = c.get(Calendar.HOUR)
            if (temp == 0) {
                temp = 12
            }
            currentHour = temp
        }
        val currentMinute = c.get(Calendar.MINUTE)
        val ampm = formatAmPm(context, c)
        amPmView!!.text = ampm
        hourView!!.setNumber(currentHour)
        minuteView!!.setNumber(currentMinute)

        // The pattern gives year-month-day followed by the abbreviated weekday, in the default
        // locale.
        val format = SimpleDateFormat(dateFormat)
        val date = Date(c.timeInMillis)
        val formatted = format.format(date)
        dateView!!.text = formatted
        updateNextAlarm()
    }

    /**
     * This is only called for configuration changes the manifest declares as handled. The layout
     * is rebuilt in place instead of recreating the activity.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setContentView(R.layout.activity_bedside)
        findViews()
        updateTime()
        hideSystemUi()
    }

    override fun onStart() {
        super.onStart()
        finishing = false
    }

    override fun onRestart() {
        super.onRestart()
        finishing = false
    }

    public override fun onResume() {
        super.onResume()
        updateTime()
        // ACTION_TIME_TICK is delivered only to receivers registered at runtime. The receiver is
        // paired with unregisterReceiver in onPause.
        registerReceiver(timeReceiver, IntentFilter(Intent.ACTION_TIME_TICK).apply {
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        })
        AlarmObserverRegistry.register(object : AlarmChangeCallback {
            override fun onAlarmChanged() {
                updateNextAlarm()
            }
        }, listenerKey)
        // After this block, currentMode is modeSleep, whatever it was before.
        val targetMode = modeSleep
        if (currentMode != targetMode) {
            if (targetMode != modeDefault) {
                currentMode = targetMode
            }
        }
        // Restarts the timers and reapplies the stored brightness that onPause reset to the system
        // value.
        resetTimers()
        applyBrightness()
        hideSystemUi()
        // This static flag is cleared in onDestroy, not in onPause.
        sResumed = true
    }

    /**
     * Keeps the screen on, restarts the button auto-hide timer and schedules clearing the keep-screen-on flag.
     */
    private fun resetTimers() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        handler.removeCallbacks(autoHideRunnable)
        handler.postDelayed(autoHideRunnable, hideDelay)

        handler.removeCallbacks(screenOffRunnable)
        // If sleepMode is set, the sleep timeout from AppState is used. Otherwise in modeSleep the
        // bedside timeout is used, and in any other mode it is 10 s (10000 ms). The AppState
        // values are used directly as milliseconds.
        val durationMillis: Long = if (sleepMode) {
            AppState.getSleepScreenTimeout().toLong()
        } else if (currentMode == modeSleep) {
            AppState.getBedsideScreenTimeout().toLong()
        } else {
            timeoutSeconds * 1000L
        }
        // A timeout of 0 never posts the clear, so the screen stays on until onStop.
        if (durationMillis != 0L) {
            handler.postDelayed(screenOffRunnable, durationMillis)
        }
    }

    /**
     * With immersive sticky, an edge swipe shows the bars only briefly before they hide again. The
     * flags are reapplied on resume and after a configuration change.
     */
    private fun hideSystemUi() {
        fullscreenView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN  // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    public override fun onPause() {
        super.onPause()
        // Undoes the two registrations made in onResume.
        AlarmObserverRegistry.unregister(listenerKey)
        unregisterReceiver(timeReceiver)
        // Gives the window back to system brightness while it is not in front. onResume reapplies
        // the stored value.
        setWindowBrightness(-1)
    }

    override fun onStop() {
        super.onStop()
        // Removes every pending runnable, including a posted showButtons. screenOffRunnable can
        // then no longer run, so the flag is cleared directly on the next line.
        handler.removeCallbacksAndMessages(null)
        clearKeepScreenOn()
    }

    private fun handleIntent(intent: Intent) {
        System.gc()
        // If the extra is missing, sleepMode stays as it was, so an earlier sleep start is kept.
        val forceSleep = intent.getBooleanExtra(startSleepExtra, false)
        if (forceSleep) {
            sleepMode = true
            // Sleep mode locks portrait orientation and restarts the timers so the sleep timeout
            // takes effect.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            resetTimers()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        sResumed = false
    }

    /**
     * The first back press in sleep mode leaves that mode, unlocks orientation and shows the
     * controls. A back press outside sleep mode finishes the activity.
     */
    override fun onBackPressed() {
        if (sleepMode) {
            sleepMode = false
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            if (bedsideLayout != null) {
                bedsideLayout!!.visibility = View.VISIBLE
            }
            showButtons()
        } else {
            exitActivity()
        }
    }

    private fun exitActivity() {
        finishing = true
        finish()
    }

    private fun clearKeepScreenOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun updateNextAlarm() {
        NextAlarmDisplay.update(this@BedsideActivity, alarmIcon, nextAlarmView)
    }

    override fun onClick(v: View) {
        // Every click first restarts the hide and screen-on timers.
        resetTimers()
        when (v.id) {
            R.id.btn_wifi -> {
                DeviceToggles.getWifi()
                val state = WifiControl.getState()
                val result: Boolean
                // Requests the opposite of the current Wi-Fi state.
                if (state == ConnectivityUtils.getStateOn()) {
                    result = WifiControl.setEnabled(false)
                } else {
                    result = WifiControl.setEnabled(true)
                }

                // If the toggle fails, it falls back to settings screens.
                if (!result) {
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings")
                    // The fallbacks short-circuit. The Wi-Fi settings activity is tried first,
                    // then the wireless settings, and only if both report failure are the general
                    // settings opened.
                    if (!ConnectivityUtils.startActivitySafely(intent) && !ConnectivityUtils.openWirelessSettings()) {
                        ConnectivityUtils.openSettings()
                    }
                }
                updateWifiIcon()
            }
            R.id.btn_gprs -> {
                val controller = DeviceToggles.getMobileData()
                val state = MobileDataControl.getState()
                // The boolean from setEnabled is ignored here. The icon is redrawn from whatever
                // state MobileDataControl reports afterwards.
                if (state == ConnectivityUtils.getStateOn()) {
                    controller.setEnabled(false)
                } else {
                    controller.setEnabled(true)
                }
                updateMobileIcon()
            }
            R.id.btn_exit -> exitActivity()
            R.id.btn_light -> toggleFlashlight()
            R.id.btn_color -> cycleColor()
        }
    }

    private fun updateWifiIcon() {
        DeviceToggles.getWifi()
        val state = WifiControl.getState()
        if (state == ConnectivityUtils.getStateOn()) {
            wifiButton!!.setImageResource(R.drawable.bedside_icon_wifi_on)
        } else {
            wifiButton!!.setImageResource(R.drawable.bedside_icon_wifi_off)
        }
    }

    private fun updateMobileIcon() {
        DeviceToggles.getMobileData()
        val state = MobileDataControl.getState()
        if (state == ConnectivityUtils.getStateOn()) {
            gprsButton!!.setImageResource(R.drawable.bedside_icon_mobile_on)
        } else {
            gprsButton!!.setImageResource(R.drawable.bedside_icon_mobile_off)
        }
    }

    private fun updateFlashlightIcon() {
        // Shows the flashlight state as an icon.
        val state = DeviceToggles.getFlashlight().state
        if (state == ConnectivityUtils.getStateOn()) {
            lightButton!!.setImageResource(R.drawable.bedside_icon_flashlight_on)
        } else {
            lightButton!!.setImageResource(R.drawable.bedside_icon_flashlight_off)
        }
    }

    /**
     * Only calls toggle() when CAMERA is already granted.
     */
    private fun toggleFlashlight() {
        // If CAMERA is not granted, the request shows the rationale text. On a grant,
        // onPermissionsGranted performs the toggle, so the original tap still takes effect.
        if (permissionHelper != null && permissionHelper.hasPermissions(this, arrayOf(Manifest.permission.CAMERA))) {
            val cameraControl = DeviceToggles.getFlashlight()
            cameraControl.toggle()
            updateFlashlightIcon()
        } else {
            val message = getString(R.string.permission_camera_ration_tips)
            permissionHelper.requestPermissions(this, message,
                    arrayOf(Manifest.permission.CAMERA))
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // The settings dialog appears only when the permission is permanently denied. The toast is
        // shown for every denial.
        if (permissionHelper.somePermissionPermanentlyDenied(this, arrayOf(Manifest.permission.CAMERA)))
            permissionHelper.showSettingsDialog(this)
        val s = getString(R.string.permission_deny_tips)
        ToastUtils.show(s)
    }

    /**
     * Toggles the flashlight that was requested before the permission prompt.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        val camera = DeviceToggles.getFlashlight()
        camera.toggle()
        updateFlashlightIcon()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun applyBrightness() {

        val brightness = AppState.getBrightness()
        // A stored -1 means no brightness has been chosen, so the window's current setting is left
        // alone.
        if (brightness != -1) setWindowBrightness(brightness)
    }

    /**
     * Example with a measured height of 1800: swipeRange is 1200, so each pixel of distanceY is
     * worth 255*2/1200 = 0.425 levels. A 12 px upward scroll adds 5 (5.1 truncated), and scrolls
     * under about 2.4 px add nothing.
     */
    private fun adjustBrightness(value: Float) {
        if (swipeRange == 0) {
            // Before layout, measuredHeight is 0, so swipeRange stays 0, the swipe is ignored and
            // the height is measured again on the next scroll.
            swipeRange = fullscreenView!!.measuredHeight * 2 / 3
        }
        if (swipeRange > 0) {
            // toInt truncates toward zero, for both positive and negative values.
            val u = maxBrightness * value * 2f / swipeRange.toFloat()
            val delta = u.toInt()
            var currentPref: Int = AppState.getBrightness()

            if (currentPref == -1) {
                currentPref = getScreenBrightness()
            }

            // With nothing stored yet, the change starts from the current system brightness.
            currentPref += delta
            if (currentPref > maxBrightness) {
                currentPref = maxBrightness
            }

            // Clamped to 1..255, so swiping down never sets the window brightness to 0.
            if (currentPref < minBrightness) {
                currentPref = minBrightness
            }

            AppState.setBrightness(currentPref)
            applyBrightness()
        }
    }

    override fun onAttachedToWindow() {
        // The listener receives network changes only while the window is attached.
        NetworkStateReceiver.getInstance().addListener(networkListener)
    }

    override fun onDetachedFromWindow() {
        val receiver = NetworkStateReceiver.getInstance()
        // Removes the entry stored under the listener's hashCode from the receiver's listeners
        // map.
        val key = networkListener.hashCode()
        if (receiver.listeners.containsKey(key)) {
            receiver.listeners.remove(key)
        }
    }

    companion object {
        /**
         * Process-wide flag that is true from the first onResume until onDestroy of this activity.
         */
        private var sResumed = false
        @Suppress("unused")
        private val TAG = BedsideActivity::class.java.simpleName

        /**
         * Default-locale SimpleDateFormat pattern used by updateTime.
         */
        private var dateFormat = "yyyy-MM-dd E"

        @Suppress("unused")
        private var startSleepExtra = "startsleep"

        @Suppress("unused")
        private var modeDefault = 1

        @Suppress("unused")
        private var modeSleep = 2
        /**
         * The upper bound matches the 0–255 system brightness scale. The lower bound of 1 keeps
         * the window from going fully dark.
         */
        private var maxBrightness = 255
        private var minBrightness = 1
        private var animationDuration = 500L
        /**
         * Both delays are in milliseconds. The default screen-on timeout is set in seconds and
         * multiplied by 1000 in resetTimers.
         */
        private var hideDelay = 5000L
        private var timeoutSeconds = 10

        private val dimLevelDefault = 135

        /**
         * Loaded once from the application context on first access. The array order sets both the
         * default color and the cycle order in cycleColor.
         */
        val filterColors: IntArray by lazy {
            val context = AppContext.getContext()
            val resources = context.resources
            intArrayOf(resources.getColor(R.color.fullscreen_clock_color_A),
                    resources.getColor(R.color.fullscreen_clock_color_B),
                    resources.getColor(R.color.fullscreen_clock_color_C),
                    resources.getColor(R.color.fullscreen_clock_color_D),
                    resources.getColor(R.color.fullscreen_clock_color_E))
        }

        /**
         * Converted from dp to pixels once, when the companion object is initialized.
         */
        private val EDGE_MARGIN = DisplayUtils.dpToPx(15f)

        fun start(context: Context) {
            val starter = Intent(context, BedsideActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not an
            // Activity.
            starter.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(starter)
        }

        fun formatAmPm(context: Context, calendar: Calendar): String {
            if (AppState.is24HourFormat()) return ""
            // The "a" pattern gives the locale's AM/PM marker. In 24-hour mode this method returns
            // an empty string, which blanks the amPm view.
            val format = SimpleDateFormat("a")
            return format.format(calendar.time)
        }

    }
}
