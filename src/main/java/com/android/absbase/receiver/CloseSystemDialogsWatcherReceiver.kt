/*
 * Relays the system's close-system-dialogs broadcast to listeners according to its reason extra: a
 * home-key reason calls onHomeKey and a recent-apps reason calls onRecentApps. One receiver
 * instance is registered for the whole process on first need. Listeners live in a static map keyed
 * by their hashCode, so they can be added and removed from any thread.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.android.absbase.AppContext
import java.util.concurrent.ConcurrentHashMap

/**
 * 监听home键之类的系统Dialog的BroadcastReceiver
 */
class CloseSystemDialogsWatcherReceiver : BroadcastReceiver() {

    interface Listener {
        fun onHomeKey()
        fun onRecentApps()
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (ACTION == intent.action) {
            // The reason extra explains why dialogs are closing; any value other than the four
            // constants below leads to no callback.
            val reason = intent.getStringExtra(reasonKey)
            if (homeKey == reason) {
                if (!listeners.isEmpty()) {
                    for (listener in listeners.values) {
                        listener.onHomeKey()
                    }
                }
            } else if (recentAppsKey == reason) {
                if (!listeners.isEmpty()) {
                    for (listener in listeners.values) {
                        listener.onRecentApps()
                    }
                }
            } else if (lockKey == reason) {
                if (!listeners.isEmpty()) {
                    for (listener in listeners.values) {
                    }
                }
            } else if (assistKey == reason) {

            }
        }
    }

    companion object {

        private val TAG = CloseSystemDialogsWatcherReceiver::class.java.simpleName
        private const val ACTION = Intent.ACTION_CLOSE_SYSTEM_DIALOGS
        private const val reasonKey = "reason"
        private const val assistKey = "assist"
        private const val lockKey = "lock"
        private const val homeKey = "homekey"
        private const val recentAppsKey = "recentapps"
        /**
         * Non-null once register has run; after that, register calls do nothing, even when given a
         * different context.
         */
        private var instance: CloseSystemDialogsWatcherReceiver? = null

        /**
         * Keyed by listener.hashCode(), so two distinct listeners with equal hash codes count as
         * one: the second add is ignored, and removing either one removes whichever is stored.
         */
        private val listeners = ConcurrentHashMap<Int, Listener>()

        fun register(context: Context) {
            // Double-checked: the outer test skips the lock once registered, and the inner test
            // makes concurrent first callers register only one receiver.
            if (null == instance) {
                synchronized(CloseSystemDialogsWatcherReceiver::class.java) {
                    if (null == instance) {
                        instance = CloseSystemDialogsWatcherReceiver()
                        val filter = IntentFilter(ACTION)
                        context.registerReceiver(instance, filter)
                    }
                }
            }
        }

        fun addListener(listener: Listener) {
            val hashCode = listener.hashCode()
            if (instance == null) {
                // Registers lazily through AppContext.getContext(), which throws unless the context is
                // already set.
                register(AppContext.getContext())
            }
            // Adding the same listener again keeps its single existing entry.
            if (!listeners.containsKey(hashCode)) {
                listeners[hashCode] = listener
            }
        }

        fun removeListener(listener: Listener) {
            // Matching is by hash code alone, not by identity.
            val hashCode = listener.hashCode()
            if (listeners.containsKey(hashCode)) {
                listeners.remove(hashCode)
            }
        }
    }
}
