/*
 * Reads and switches mobile data, picking the TelephonyManager call that the running Android
 * version offers. When switching is not available or throws, setEnabled opens a data settings
 * screen, or the wireless settings if that fails, and returns false.
 */
package com.evdarix.deskclock.function

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.android.absbase.AppContext

/**
 * Mobile data on/off through TelephonyManager. Where the app may not switch it, the data settings
 * screen is opened instead.
 */
object MobileDataControl {
    private fun manager() = AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    fun getState(): Int {
        val enabled = try {
            // Before Android O the state comes from the global "mobile_data" setting, where 1
            // means on; a missing value reads as off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) manager().isDataEnabled
            else Settings.Global.getInt(AppContext.getContext().contentResolver, "mobile_data", 0) == 1
        } catch (e: SecurityException) {
            false
        }
        return if (enabled) ConnectivityUtils.STATE_ON else ConnectivityUtils.STATE_OFF
    }

    fun setEnabled(enabled: Boolean): Boolean {
        try {
            // Android S and later take the reason-based call, and O to R the older setDataEnabled.
            // Either returns true only when no exception was thrown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                manager().setDataEnabledForReason(TelephonyManager.DATA_ENABLED_REASON_USER, enabled)
                return true
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager().setDataEnabled(enabled)
                return true
            }
        } catch (e: SecurityException) {
        } catch (e: IllegalStateException) {
            // No telephony service (a device without a phone).
        }
        if (!ConnectivityUtils.startActivitySafely(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS))) {
            ConnectivityUtils.openWirelessSettings()
        }
        return false
    }
}
