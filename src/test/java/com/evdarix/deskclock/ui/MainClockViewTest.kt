/*
 * Robolectric tests of the clock page layout, which is inflated by hand into a bare Activity. They
 * check how the plugin theme and the clock style setting together choose which clock view shows
 * and what colour the date has, and that the choice is saved to AppState. The theme is changed in
 * three ways: by picking it in the clockface dialog, by calling applyTheme directly, and by
 * tapping the clock.
 */
package com.evdarix.deskclock.ui

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.evdarix.deskclock.R
import com.evdarix.deskclock.data.AppState
import com.evdarix.deskclock.data.DataModel
import com.evdarix.deskclock.plugin.PluginManager
import com.evdarix.deskclock.plugin.clockface.ClockfaceDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainClockViewTest {
    /**
     * Package name of the theme the tests expect to be current at start.
     */
    private val night = "myclock.alarmclock.timer.bedsideclock.plugin.theme.t2"
    /**
     * Package name of the other theme, which has no dial of its own.
     */
    private val day = "myclock.alarmclock.timer.bedsideclock.plugin.theme.default"
    private lateinit var activity: Activity
    private lateinit var view: MainClockView

    @Before
    fun setUp() {
        // Set before the layout is inflated, so the page is built in analog style.
        DataModel.getDataModel().clockStyle = DataModel.ClockStyle.ANALOG
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The layout's root is MainClockView itself, hence the cast.
        view = LayoutInflater.from(activity).inflate(R.layout.clock_page, null) as MainClockView
        activity.setContentView(view)
    }

    private fun <T : View> find(id: Int): T = view.findViewById(id)

    @Test
    fun choosingThemeInClockfaceDialogRecoloursAndIsSaved() {
        assertEquals(night, PluginManager.currentPackage)
        // Under the starting theme the date is drawn in white.
        assertEquals(Color.WHITE, find<TextView>(R.id.date).currentTextColor)

        val dialog = ClockfaceDialog()
        dialog.show(activity.fragmentManager, ClockfaceDialog.getTag())
        activity.fragmentManager.executePendingTransactions()
        // The dialog lists themes in the order of getPackageNames(), so that index gives the row
        // to click.
        val list = (dialog.dialog as AlertDialog).listView
        list.performItemClick(null, PluginManager.getPackageNames().indexOf(day), 0L)

        // Choosing the day theme recolours the date at once and saves the choice.
        assertEquals(Color.parseColor("#212121"), find<TextView>(R.id.date).currentTextColor)
        assertEquals(day, AppState.loadThemePackage())
    }

    @Test
    fun clockFollowsStyleSettingAndThemeDial() {
        // In analog style the starting theme's dial shows in clock_view and the built-in analog
        // clock stays hidden.
        assertEquals(View.VISIBLE, find<View>(R.id.clock_view).visibility)
        assertEquals(View.GONE, find<View>(R.id.analog_clock).visibility)

        DataModel.getDataModel().clockStyle = DataModel.ClockStyle.DIGITAL
        // The style change takes effect only when refreshDate runs.
        MainClockView.refreshDate(view, view.context)
        assertEquals(View.VISIBLE, find<View>(R.id.digital_clock).visibility)
        assertEquals(View.GONE, find<View>(R.id.clock_view).visibility)

        DataModel.getDataModel().clockStyle = DataModel.ClockStyle.ANALOG
        PluginManager.applyTheme(day) // no dial: the built-in analog clock
        // Without a theme dial, the analog style falls back to analog_clock.
        assertEquals(View.VISIBLE, find<View>(R.id.analog_clock).visibility)
        assertEquals(View.GONE, find<View>(R.id.clock_view).visibility)
    }

    @Test
    fun tappingClockFlipsToNextThemeAndHidesTip() {
        // The tip is shown when the page first appears.
        assertEquals(View.VISIBLE, find<View>(R.id.change_theme_tips).visibility)
        // Lets two seconds of posted work run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        find<View>(R.id.clock_view).performClick()
        // Gives the theme switch two seconds to finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals(day, PluginManager.currentPackage)
        assertEquals(View.GONE, find<View>(R.id.change_theme_tips).visibility)
        assertTrue(AppState.isTipHidden())
    }
}
