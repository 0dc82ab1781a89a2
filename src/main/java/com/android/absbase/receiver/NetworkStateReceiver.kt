/*
 * A single receiver of connectivity broadcasts. Each broadcast turns the active network into a
 * type and a connected state and reports both to every listener. Listeners are held in a
 * concurrent map keyed by hashCode, so they can be added while a broadcast is delivered.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.android.absbase.AppContext
import java.util.concurrent.ConcurrentHashMap

/**
 * Hears connectivity changes and passes the active network's type and state to its listeners.
 * The single instance registers itself with the application context when first asked for.
 */
class NetworkStateReceiver private constructor() : BroadcastReceiver() {

    interface NetworkListener {
        fun onNetworkChanged()
        fun onNetworkStateChanged(type: NetworkType, state: NetworkState)
    }

    enum class NetworkType { NONE, WIFI, MOBILE, OTHER }

    enum class NetworkState { CONNECTED, DISCONNECTED }

    /**
     * Keyed by the listener's hashCode(), so a listener is removed by the same key.
     */
    val listeners = ConcurrentHashMap<Int, NetworkListener>()

    fun addListener(listener: NetworkListener) {
        // A listener with the same hashCode as one already held replaces it.
        listeners[listener.hashCode()] = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION != intent.action) return
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the type is NONE and the state is DISCONNECTED.
        val info = manager.activeNetworkInfo
        val type = when (info?.type) {
            null -> NetworkType.NONE
            ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
            ConnectivityManager.TYPE_MOBILE -> NetworkType.MOBILE
            else -> NetworkType.OTHER
        }
        val state = if (info != null && info.isConnected) NetworkState.CONNECTED else NetworkState.DISCONNECTED
        // Each listener hears onNetworkChanged and then onNetworkStateChanged, on the thread that
        // delivers the broadcast (the main thread by default).
        for (listener in listeners.values) {
            listener.onNetworkChanged()
            listener.onNetworkStateChanged(type, state)
        }
    }

    companion object {
        private var instance: NetworkStateReceiver? = null

        @JvmStatic
        fun getInstance(): NetworkStateReceiver {
            // The lock ensures that concurrent first calls register exactly one receiver.
            synchronized(NetworkStateReceiver::class.java) {
                return instance ?: NetworkStateReceiver().also {
                    // The receiver is registered on the application context, so it is not tied to
                    // any Activity.
                    AppContext.getContext().registerReceiver(it, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                    instance = it
                }
            }
        }
    }
}
