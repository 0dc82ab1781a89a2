/*
 * Gives the device toggles shared on/off codes, and opens settings screens in a way that reports
 * failure instead of throwing.
 */
package com.evdarix.deskclock.function

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.Settings
import com.android.absbase.AppContext

/**
 * On/off states shared by the device toggles, and the settings screens opened when a toggle
 * cannot change the device itself.
 */
object ConnectivityUtils {
    const val STATE_OFF = 0
    const val STATE_ON = 1

    fun getStateOn(): Int = STATE_ON

    /**
     * Starts the intent from the application context; false when no activity handles it.
     */
    fun startActivitySafely(intent: Intent): Boolean {
        val context = AppContext.getContext()
        // The application context is not an activity, so starting an activity from it needs a new
        // task. The flag is added to the caller's intent object itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Returns false before starting when nothing resolves the intent; the catches below turn a
        // failed start into false as well.
        if (intent.resolveActivity(context.packageManager) == null) return false
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        } catch (e: SecurityException) {
            false
        }
    }

    fun openWirelessSettings(): Boolean = startActivitySafely(Intent(Settings.ACTION_WIRELESS_SETTINGS))

    fun openSettings(): Boolean = startActivitySafely(Intent(Settings.ACTION_SETTINGS))
}
