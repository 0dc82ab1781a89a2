// Stand-in for Play services' AdvertisingIdClient (not served here): the advertising id is an id made
// on this install and kept in the app's preferences. The app and the Flurry SDK both read it.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {

    /** Built and read by the Flurry SDK too. */
    class Info(private val id: String?, private val limitAdTracking: Boolean) {
        fun getId(): String? = id

        fun isLimitAdTrackingEnabled(): Boolean = limitAdTracking
    }

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info {
        // Works on any thread; Play services throws IllegalStateException when this is called on
        // the main thread.
        val prefs = context.getSharedPreferences("adid", Context.MODE_PRIVATE)
        val id = prefs.getString("id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("id", it).apply()
        }
        return Info(id, false)
    }
}
