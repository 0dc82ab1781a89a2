/*
 * Keeps the app's flags, counters and bedside settings in one private SharedPreferences file.
 * Every read and write goes through prefs; writes use apply, so they save in the background while
 * reads see them at once. Each getter has a default for a key never written: the bedside timeout
 * 300000 ms (5 * 60 * 1000, five minutes), the sleep one 0.
 */
package com.evdarix.deskclock.data

import android.content.Context
import android.content.SharedPreferences
import com.android.absbase.AppContext

/** The app's saved state and settings (SharedPreferences "app_state"). */
object AppState {
    /**
     * These strings are the keys stored on disk; renaming one loses the value saved under the old
     * name.
     */
    private const val KEY_PRIVACY_ACCEPTED = "privacy_accepted"
    private const val KEY_LAUNCH_COUNT = "launch_count"
    private const val KEY_THEME_PACKAGE = "theme_package"
    private const val KEY_CLOCKFACE_DIALOG_SHOWN = "clockface_dialog_shown"
    private const val KEY_PENDING_PROMPT = "pending_prompt"
    private const val KEY_TIP_SHOWN = "theme_tip_shown"
    private const val KEY_RATE_PROMPT_SHOWN = "rate_prompt_shown"

    /**
     * Fetched on each access; the platform hands back the same instance for the same file name
     * within the process.
     */
    @JvmStatic
    val prefs: SharedPreferences
        get() = AppContext.getContext().getSharedPreferences("app_state", Context.MODE_PRIVATE)

    /** Ads (and the splash before them) run once the user has accepted the privacy policy. */
    @JvmStatic
    fun isAdEnabled(): Boolean = prefs.getBoolean(KEY_PRIVACY_ACCEPTED, false)

    /**
     * Nothing in this object sets the flag back to false, so once accepted isAdEnabled stays true.
     */
    @JvmStatic
    fun acceptPrivacy() = prefs.edit().putBoolean(KEY_PRIVACY_ACCEPTED, true).apply()

    /**
     * Reads 0 until first written; the setter stores the value as given.
     */
    @JvmStatic
    var launchCount: Int
        get() = prefs.getInt(KEY_LAUNCH_COUNT, 0)
        set(value) = prefs.edit().putInt(KEY_LAUNCH_COUNT, value).apply()

    /**
     * Null until saveThemePackage has stored a package name.
     */
    @JvmStatic
    fun loadThemePackage(): String? = prefs.getString(KEY_THEME_PACKAGE, null)

    @JvmStatic
    fun saveThemePackage(packageName: String) = prefs.edit().putString(KEY_THEME_PACKAGE, packageName).apply()

    @JvmStatic
    fun isClockfaceDialogShown(): Boolean = prefs.getBoolean(KEY_CLOCKFACE_DIALOG_SHOWN, false)

    @JvmStatic
    fun markClockfaceDialogShown() = prefs.edit().putBoolean(KEY_CLOCKFACE_DIALOG_SHOWN, true).apply()

    /** A prompt waiting to be shown at the next tab change or back press; empty when none. */
    @JvmStatic
    fun getPendingPrompt(): String = prefs.getString(KEY_PENDING_PROMPT, "") ?: ""

    /**
     * An empty string clears the prompt, since getPendingPrompt treats empty as none.
     */
    @JvmStatic
    fun setPendingPrompt(prompt: String) = prefs.edit().putString(KEY_PENDING_PROMPT, prompt).apply()

    /** Whether the "tap the clock to change the theme" tip is hidden (after the first flip). */
    @JvmStatic
    fun isTipHidden(): Boolean = prefs.getBoolean(KEY_TIP_SHOWN, false)

    /**
     * Writes the key isTipHidden reads, so from then on the tip stays hidden.
     */
    @JvmStatic
    fun markTipShown() = prefs.edit().putBoolean(KEY_TIP_SHOWN, true).apply()

    @JvmStatic
    fun isRatePromptShown(): Boolean = prefs.getBoolean(KEY_RATE_PROMPT_SHOWN, false)

    /**
     * From then on PromptDialogs.Prompt.show skips the rate prompt unless forceShow is set.
     */
    @JvmStatic
    fun markRatePromptShown() = prefs.edit().putBoolean(KEY_RATE_PROMPT_SHOWN, true).apply()

    // ---- bedside values ----
    /** The bedside clock's colour value; -1 when none was chosen. */
    @JvmStatic
    fun getClockColor(): Int = prefs.getInt("bedside_clock_color", -1)

    @JvmStatic
    fun setClockColor(color: Int) = prefs.edit().putInt("bedside_clock_color", color).apply()

    /** The bedside window brightness, 1..255; -1 follows the system. */
    @JvmStatic
    fun getBrightness(): Int = prefs.getInt("bedside_brightness", -1)

    @JvmStatic
    fun setBrightness(brightness: Int) = prefs.edit().putInt("bedside_brightness", brightness).apply()

    /** The system's 24-hour setting. */
    @JvmStatic
    fun is24HourFormat(): Boolean = android.text.format.DateFormat.is24HourFormat(AppContext.getContext())

    /** How long (ms) the bedside clock keeps the screen on after a touch; 0 keeps it on. */
    @JvmStatic
    fun getBedsideScreenTimeout(): Int = prefs.getInt("bedside_screen_timeout", 5 * 60 * 1000)

    /** The same in sleep (night) mode, where the clock stays on by default. */
    @JvmStatic
    fun getSleepScreenTimeout(): Int = prefs.getInt("bedside_sleep_screen_timeout", 0)

    /**
     * True until markBedsideTipShown has stored the flag.
     */
    @JvmStatic
    fun shouldShowBedsideTip(): Boolean = !prefs.getBoolean("bedside_tip_shown", false)

    @JvmStatic
    fun markBedsideTipShown() = prefs.edit().putBoolean("bedside_tip_shown", true).apply()
    // ---- end of bedside values ----
}
