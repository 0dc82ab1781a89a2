/*
 * Hands the single Wi-Fi, mobile data and flashlight control objects to callers.
 */
package com.evdarix.deskclock.function

/**
 * The device switches the bedside clock offers.
 */
object DeviceToggles {
    fun getWifi(): WifiControl = WifiControl

    fun getMobileData(): MobileDataControl = MobileDataControl

    fun getFlashlight(): FlashlightControl = FlashlightControl
}
