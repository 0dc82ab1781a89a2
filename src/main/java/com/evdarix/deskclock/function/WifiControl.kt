/*
 * Reports and sets the Wi-Fi radio through WifiManager, looked up anew on every call.
 */
package com.evdarix.deskclock.function

import android.content.Context
import android.net.wifi.WifiManager
import com.android.absbase.AppContext

/**
 * Wi-Fi on/off through WifiManager.
 */
object WifiControl {
    private fun manager() = AppContext.getContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    fun getState(): Int = if (manager().isWifiEnabled) ConnectivityUtils.STATE_ON else ConnectivityUtils.STATE_OFF

    /**
     * False when the system refuses the change (apps may not switch Wi-Fi from Android 10 on).
     */
    fun setEnabled(enabled: Boolean): Boolean = try {
        // The result is WifiManager's own answer; a SecurityException also yields false rather
        // than reaching the caller.
        manager().setWifiEnabled(enabled)
    } catch (e: SecurityException) {
        false
    }
}
