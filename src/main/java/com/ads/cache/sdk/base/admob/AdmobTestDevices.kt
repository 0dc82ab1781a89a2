/*
 * Helpers around the AdMob SDK: the device id in the form AdMob expects for test devices, readable
 * load error texts, and a check for AdMob's ad activities.
 */
package com.ads.cache.sdk.base.admob

import android.annotation.SuppressLint
import android.app.Activity
import android.provider.Settings
import com.android.absbase.AppContext
import java.security.MessageDigest

object AdmobTestDevices {
    /** AdMob names a test device by the upper-case MD5 of its Android id. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getTestDeviceId(): String {
        // A missing Android id is hashed as an empty string instead of failing.
        val androidId = Settings.Secure.getString(AppContext.getContext().contentResolver,
                Settings.Secure.ANDROID_ID) ?: ""
        // Each of the 16 digest bytes becomes two upper-case hex digits, 32 characters in all.
        return MessageDigest.getInstance("MD5").digest(androidId.toByteArray())
                .joinToString("") { "%02X".format(it) }
    }

    /** The network's load error codes 0..3 by name. */
    @JvmStatic
    fun getErrorMessage(errorCode: Int): String = "admob:" + when (errorCode) {
        // Example: 3 gives "admob:no fill", and 9 gives "admob:9".
        0 -> "internal error"
        1 -> "invalid request"
        2 -> "network error"
        3 -> "no fill"
        else -> errorCode.toString()
    }

    /** The network's full-screen ad activity. */
    @JvmStatic
    fun isMatch(activity: Activity) = activity.javaClass.name.startsWith("com.google.android.gms.ads.")
}
