/*
 * Owns one push proxy and wires it up: initPush sets the proxy's listener before init runs with
 * the key. Messages arrive as PushPayload, a string map that keeps insertion order. The default
 * listener only logs, and only in debug mode, returning 0 from onReceived so the push service
 * handles the display.
 */
package com.sdk.push

import android.content.Context
import com.android.absbase.helper.logging.Logger
import com.sdk.vendor.flurry.FlurryMarketingPush

/**
 * Push front: one proxy (Flurry marketing), whose messages reach the app as [PushPayload]s through
 * the [PushListener] set at initPush.
 */
object PushManager {

    private val TAG = PushManager::class.java.name

    private val pushProxy: PushProxy = FlurryMarketingPush()

    @JvmStatic
    fun getPushProxy(): PushProxy = pushProxy

    @JvmStatic
    fun initPush(context: Context, key: String, debug: Boolean) {
        pushProxy.setListener(DefaultListener(debug))
        pushProxy.init(context, key, debug)
    }

    interface PushProxy {
        fun init(context: Context, appkey: String, debug: Boolean)

        fun setListener(listener: PushListener)
    }

    interface PushListener {
        /** Nonzero when the app handled the message itself; 0 leaves it to the push service. */
        fun onReceived(payload: PushPayload): Int

        fun onClicked(payload: PushPayload)

        fun onCancelled(payload: PushPayload)
    }

    /** The app shows no push of its own: each message is logged and left to the push service. */
    private class DefaultListener(private val debug: Boolean) : PushListener {
        override fun onReceived(payload: PushPayload): Int {
            if (debug) {
                Logger.debug(TAG, "received: $payload")
            }
            return 0
        }

        override fun onClicked(payload: PushPayload) {
            if (debug) {
                Logger.debug(TAG, "clicked: $payload")
            }
        }

        override fun onCancelled(payload: PushPayload) {
            if (debug) {
                Logger.debug(TAG, "cancelled: $payload")
            }
        }
    }

    class PushPayload {
        /**
         * LinkedHashMap keeps keys in put order, so toString logs them as they were added; putting
         * the same key again replaces its value.
         */
        private val values = LinkedHashMap<String, String>()

        fun put(key: String, value: String) {
            values[key] = value
        }

        operator fun get(key: String): String? = values[key]

        override fun toString() = values.toString()

        /**
         * The key names under which a payload carries its title and body.
         */
        object Keys {
            @JvmStatic
            fun titleKey() = "title"

            @JvmStatic
            fun bodyKey() = "body"
        }
    }
}
