/*
 * Holds the clock's settings and watches for device settings that keep alarms silent. Settings are
 * read from and written to the "settings" SharedPreferences on every access, and defaults apply
 * when a key is absent. SilentSettingsModel checks the SilentSetting values in declaration order
 * only while setActive(true) is in force, and tells its listeners only when the result changes. A
 * SilentSetting's click listener applies its fix and runs that check again. One lazily created
 * instance is shared through getInstance and getDataModel.
 */
package com.evdarix.deskclock.data

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.provider.Settings
import android.view.View
import com.android.absbase.AppContext
import com.evdarix.deskclock.R
import java.util.Calendar

/** The clock's settings (SharedPreferences "settings") and the silent-setting watch. */
class DataModel private constructor() {

    enum class ClockStyle { ANALOG, DIGITAL }

    /** A device setting that keeps alarms from being heard, with the action that undoes it. */
    enum class SilentSetting(val labelResId: Int, val actionResId: Int) {
        MUTED_VOLUME(R.string.alarm_volume_muted, R.string.unmute_alarm_volume) {
            override fun isSet(context: Context): Boolean = audio(context).getStreamVolume(AudioManager.STREAM_ALARM) <= 0

            override fun fix(context: Context) {
                val audio = audio(context)
                val max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM)
                // Raises the alarm stream to half its maximum, and at least 1: a maximum of 7
                // gives 3, and a maximum of 1 gives 1 because 1 / 2 is 0.
                audio.setStreamVolume(AudioManager.STREAM_ALARM, Math.max(1, max / 2), AudioManager.FLAG_SHOW_UI)
            }
        },
        BLOCKED_NOTIFICATIONS(R.string.app_notifications_blocked, R.string.change_setting_action) {
            override fun isSet(context: Context): Boolean =
                    !(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).areNotificationsEnabled()

            override fun fix(context: Context) {
                // Opens the app's notification settings; isActionEnabled below reports whether any
                // activity can show them.
                context.startActivity(settingsIntent(context))
            }

            override fun isActionEnabled(context: Context): Boolean =
                    settingsIntent(context).resolveActivity(context.packageManager) != null
        };

        abstract fun isSet(context: Context): Boolean

        abstract fun fix(context: Context)

        /**
         * Only BLOCKED_NOTIFICATIONS overrides this, so the volume action is always offered.
         */
        open fun isActionEnabled(context: Context): Boolean = true

        /** Undoes the setting, then checks the settings again. */
        val actionListener = View.OnClickListener { view ->
            fix(view.context)
            // Re-checks at once, so listeners learn the new state right after the fix.
            getInstance().silentSettingsModel.update()
        }

        companion object {
            private fun audio(context: Context) = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            private fun settingsIntent(context: Context) = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /** Finds the first silent setting in force while the app is active and tells the listeners. */
    class SilentSettingsModel {
        val listeners = ArrayList<SilentSettingsListener>()
        var active = false
        var silentSetting: SilentSetting? = null
            private set

        fun update() {
            // values() order decides: when the volume is muted and notifications are also blocked,
            // MUTED_VOLUME is reported. While inactive the result is null, as if nothing silenced
            // alarms.
            val setting = if (active) SilentSetting.values().firstOrNull { it.isSet(AppContext.getContext()) } else null
            if (setting != silentSetting) {
                silentSetting = setting
                // Iterates over a copy, so a listener may register or unregister during the
                // callback without disturbing the loop.
                for (listener in ArrayList(listeners)) listener.onSilentSettingChanged(setting)
            }
        }
    }

    val silentSettingsModel = SilentSettingsModel()

    /**
     * Looked up on each use; the model keeps no SharedPreferences object.
     */
    private val prefs: SharedPreferences
        get() = AppContext.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE)

    /** Whether a screen of the app is in front; the silent settings are checked while it is. */
    fun setActive(active: Boolean) {
        silentSettingsModel.active = active
        silentSettingsModel.update()
    }

    /**
     * Stored as the enum name; ANALOG when nothing is stored.
     */
    var clockStyle: ClockStyle
        get() = ClockStyle.valueOf(prefs.getString(KEY_CLOCK_STYLE, null) ?: ClockStyle.ANALOG.name)
        set(value) = prefs.edit().putString(KEY_CLOCK_STYLE, value.name).apply()

    var isShowSeconds: Boolean
        get() = prefs.getBoolean(KEY_SHOW_SECONDS, false)
        set(value) = prefs.edit().putBoolean(KEY_SHOW_SECONDS, value).apply()

    /** The order of the week in the calendar; by default the locale's first day leads. */
    val weekdayOrder: Weekdays.Order
        get() = prefs.getString(KEY_WEEK_START, null)?.let { Weekdays.Order.valueOf(it) }
                ?: when (Calendar.getInstance().firstDayOfWeek) {
                    // Only Saturday and Sunday starts map to their own order; any other locale
                    // start day, such as Monday, falls to MON_TO_SUN.
                    Calendar.SATURDAY -> Weekdays.Order.SAT_TO_FRI
                    Calendar.SUNDAY -> Weekdays.Order.SUN_TO_SAT
                    else -> Weekdays.Order.MON_TO_SUN
                }

    /** Whether tab views are reported to analytics. */
    fun getTabFeedbackEnabled(): Boolean = prefs.getBoolean(KEY_TAB_FEEDBACK, true)

    /**
     * Written with apply; getTabFeedbackEnabled reads true until a value is stored.
     */
    fun setTabFeedbackEnabled(enabled: Boolean) = prefs.edit().putBoolean(KEY_TAB_FEEDBACK, enabled).apply()

    companion object {
        const val KEY_CLOCK_STYLE = "clock_style"
        const val KEY_SHOW_SECONDS = "show_seconds"
        const val KEY_TAB_FEEDBACK = "tab_feedback"
        const val KEY_WEEK_START = "week_start"
        // Created on first use; both accessors below return this one object.
        private val model by lazy { DataModel() }

        @JvmStatic
        fun getInstance(): DataModel = model

        @JvmStatic
        fun getDataModel(): DataModel = model
    }
}
