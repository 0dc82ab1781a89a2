// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest), not served here.
package com.google.android.gms.ads

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

/** A request; it carries the ids of the devices that may only get test ads. */
class AdRequest private constructor(private val testDevices: Set<String>) {

    /** True when this device's id (see [testDeviceIdOf]) was added to the request. */
    fun isTestDevice(context: Context): Boolean = testDevices.contains(testDeviceIdOf(context))

    class Builder {
        private val testDevices = LinkedHashSet<String>()

        fun addTestDevice(deviceId: String?): Builder {
            deviceId?.let { testDevices.add(it) }
            return this
        }

        fun build() = AdRequest(testDevices.toSet())
    }

    companion object {
        /** Failure code for a request that cannot be served (no ad unit id). */
        const val ERROR_CODE_INVALID_REQUEST = 1
    }
}

/** A device's test id: the MD5 of its ANDROID_ID in upper-case hex. */
internal fun testDeviceIdOf(context: Context): String {
    val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    return MessageDigest.getInstance("MD5").digest(androidId.toByteArray())
        .joinToString("") { "%02X".format(it) }
}
