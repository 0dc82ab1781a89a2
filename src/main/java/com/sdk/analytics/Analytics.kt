/*
 * Routes app analytics events to a single Flurry-backed provider, printing each event to the debug
 * log first when debug mode is on. init must run before events are logged: it stores the debug
 * flag, gives the provider the push proxy from PushManager, and only then starts push through
 * PushManager. All three logEvent overloads end in the provider's matching call.
 */
package com.sdk.analytics

import android.content.Context
import com.android.absbase.helper.logging.Logger
import com.sdk.push.PushManager
import com.sdk.push.PushManager.PushProxy
import com.sdk.vendor.flurry.FlurryAnalytics

object Analytics {

    private val TAG = Analytics::class.java.name
    @JvmStatic
    var debugEnabled = false
        private set
    private val backend: AnalyticsProvider = FlurryAnalytics()

    @JvmStatic
    fun init(context: Context, apiKey: String, debug: Boolean) {
        debugEnabled = debug
        backend.initProvider(context, apiKey, PushManager.getPushProxy(),debug)
        PushManager.initPush(context, apiKey,debug)
    }

    @JvmStatic
    fun logEvent(eventName: String?) {
        if (debugEnabled) {
            Logger.debug(TAG, eventName.toString())
        }
        backend.logEvent(eventName)
    }

    @JvmStatic
    fun logEvent(eventName: String?, attributes: Map<String, String>) {
        if (debugEnabled) {
            // The debug line reads name[key=value,...] with a trailing comma, e.g.
            // click[a=1,b=2,].
            val sb = StringBuffer();
            attributes.forEach { (t, u) ->
                sb.apply {
                    append(t)
                    append("=")
                    append(u)
                    append(",")
                }
            }
            Logger.debug(TAG, "$eventName[$sb]")
        }
        backend.logEvent(eventName, attributes)
    }

    /** Attributes as key, value, key, value... */
    @JvmStatic
    fun logEvent(eventName: String?, vararg keyValues: String) {
        // Pairs each even-indexed key with the value after it, so an odd final key is dropped:
        // ("a","1","b") gives {a=1}, and a repeated key keeps its last value.
        logEvent(eventName, (0 until keyValues.size - 1 step 2).associate { keyValues[it] to keyValues[it + 1] })
    }

    interface AnalyticsProvider {

        fun initProvider(context: Context, apiKey: String, pushProxy: PushProxy, debugEnabled: Boolean)

        fun logEvent(eventName: String?)

        fun logEvent(eventName: String?, attributes: Map<String, String>)
    }

    class AnalyticsConfig(private val appContext: Context, @JvmField var id: String) {
        @JvmField
        var params: Map<String, String>? = null
    }
}
