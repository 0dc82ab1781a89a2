/*
 * Robolectric tests for the DeskClock main activity and its settings screen. They cover tab, pager
 * and model staying in step, double back to exit, the drop-down menu and the ad it shows, the
 * settings result code, both permission-denial paths and the muted-alarm snackbar. setUp grants
 * the two permissions the activity asks for and marks the clockface dialog as shown, so each
 * start() lands on the main screen. Activities are built fresh per test, but AdCache and shared
 * preferences persist across starts.
 */
package com.evdarix.deskclock

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.media.AudioManager
import android.preference.CheckBoxPreference
import android.preference.PreferenceFragment
import android.os.Looper
import android.widget.TextView
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import com.ads.cache.AdCache
import com.evdarix.deskclock.bedside.BedsideActivity
import com.evdarix.deskclock.data.AppState
import com.evdarix.deskclock.settings.SettingsActivity
import com.evdarix.deskclock.ui.MainDropDownMenuLayout
import com.evdarix.deskclock.uidata.UiDataModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DeskClockTest {

    @Before
    fun setUp() {
        // Granting these up front lets start() reach the main screen; the denial test takes them
        // away again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR)
        AppState.markClockfaceDialogShown()
    }

    /**
     * setup takes the activity through create, start and resume before it is returned.
     */
    private fun start(): DeskClock = Robolectric.buildActivity(DeskClock::class.java).setup().get()

    @Test
    fun selectingTabMovesPagerAndModel() {
        val activity = start()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        val pager = activity.findViewById<ViewPager>(R.id.desk_clock_pager)
        // The tab strip is built from UiDataModel's tab list, one tab per entry.
        assertEquals(UiDataModel.getInstance().tabs.size, tabs.tabCount)

        // Sync is checked both ways: selecting a tab must move the pager and the model, and
        // setting the pager item must select the tab and update the model. The looper is idled
        // after each change so posted updates have run.
        tabs.getTabAt(1)!!.select()
        ShadowLooper.idleMainLooper()
        assertEquals(UiDataModel.getInstance().tabs[1], UiDataModel.getInstance().getCurrentTab())
        assertEquals(1, pager.currentItem)

        pager.currentItem = 0
        ShadowLooper.idleMainLooper()
        assertEquals(UiDataModel.getInstance().tabs[0], UiDataModel.getInstance().getCurrentTab())
        assertTrue(tabs.getTabAt(0)!!.isSelected)
    }

    @Test
    fun backTwiceWithinThreeSecondsFinishes() {
        val activity = start()
        // The first back shows the exit toast and keeps the activity. Both presses happen at the
        // same clock time, so the second falls inside the window and finishes it.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(activity.getString(R.string.main_exit_toase), ShadowToast.getTextOfLatestToast())
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun menuOpensAndStartsBedsideClock() {
        val activity = start()
        val menu = activity.findViewById<View>(R.id.dropdown_menu)
        activity.findViewById<View>(R.id.iv_more).performClick()
        assertEquals(View.VISIBLE, menu.visibility)

        // Back closes the menu instead of counting toward exit.
        activity.onBackPressed()
        // Idling one second lets the menu's close finish, after which the menu is INVISIBLE rather
        // than GONE.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(View.INVISIBLE, menu.visibility)
        assertFalse(activity.isFinishing)

        // Both menu items start BedsideActivity; only night mode adds startsleep=true.
        menu.findViewById<View>(R.id.menu_item_bedside).performClick()
        assertEquals(BedsideActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        menu.findViewById<View>(R.id.menu_item_night_mode).performClick()
        val night = shadowOf(activity).nextStartedActivity
        assertEquals(BedsideActivity::class.java.name, night.component!!.className)
        assertTrue(night.getBooleanExtra("startsleep", false))
    }

    @Test
    fun menuAdShowsAndATapOnItIsHeardAndReleasesItSoTheNextOpenRequestsAgain() {
        // The cache outlives a test: drop what an earlier DeskClock's request filed under the menu's key.
        AdCache.getInstance().remove("dropdown_menu_ad6_-1", false)
        val activity = start()
        val menu = activity.findViewById<MainDropDownMenuLayout>(R.id.dropdown_menu)
        // openedAdTitle taps the more button and idles the looper so the menu's ad request
        // completes and binds, then returns the title in the menu's ad container.
        fun openedAdTitle(): TextView {
            activity.findViewById<View>(R.id.iv_more).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return menu.adContainer!!.findViewById(R.id.ad_tv_title)
        }
        val title = openedAdTitle()
        assertEquals("admob-native-ad6", title.text.toString())
        // The loader's listener counts the show before it tells DeskClock's listener.
        assertEquals(1, activity.getSharedPreferences("ad_show_stats", 0).getInt("dropdown_menu_ad6_-1__show_count", 0))

        // Tapping the ad empties the container and clears adKey. After back closes the menu, the
        // next open must request and bind an ad again.
        title.performClick()
        assertEquals(0, menu.adContainer!!.childCount)
        assertNull(menu.adKey)
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals("admob-native-ad6", openedAdTitle().text.toString())
    }

    @Test
    fun settingsReturnOkOnlyAfterTheUserChangesOne() {
        // Leaving without a change gives RESULT_CANCELED, while checking any preference sets
        // RESULT_OK at once, before the user leaves.
        val untouched = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        untouched.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(untouched).resultCode)
        val changed = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = changed.fragmentManager.findFragmentById(android.R.id.content) as PreferenceFragment
        (fragment.findPreference("show_seconds") as CheckBoxPreference).isChecked = true
        assertEquals(Activity.RESULT_OK, shadowOf(changed).resultCode)
    }

    @Test
    fun deniedPermissionsCloseOrOfferSettings() {
        val app = RuntimeEnvironment.getApplication()
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR)
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED)
        // When the rationale can still be shown, a denial shows the deny toast and finishes. When
        // it cannot, the activity stays open and an alert dialog offers the settings screen.
        shadowOf(app).denyPermissions(*perms)
        perms.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        val asked = start()
        asked.onRequestPermissionsResult(1001, perms, denied)
        assertEquals(asked.getString(R.string.permission_deny_tips), ShadowToast.getTextOfLatestToast())
        assertTrue(asked.isFinishing)

        perms.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, false) }
        val refused = start()
        refused.onRequestPermissionsResult(1001, perms, denied)
        assertFalse(refused.isFinishing)
        assertEquals(refused.getString(R.string.permission_settings_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun mutedAlarmVolumeShowsSnackbarThatUnmutes() {
        val audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)
        // The alarm stream is muted before start. Idling two seconds lets the snackbar appear, and
        // its action text is compared in upper case so button capitalisation does not matter.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0)
        val activity = start()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        val action = activity.findViewById<TextView>(android.support.design.R.id.snackbar_action)
        assertEquals(activity.getString(R.string.unmute_alarm_volume).uppercase(), action.text.toString().uppercase())
        // Tapping the action must raise the alarm stream above zero.
        action.performClick()
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_ALARM) > 0)
    }
}
