/*
 * Turns package-added and package-removed broadcasts into calls on listeners registered in a
 * static list, passing the package name taken from the intent's data URI. Notifying, adding and
 * removing all run under the companion's lock. Broadcasts with other actions, or with no data, are
 * ignored.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils

class InstalledReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null) {
            val data = intent.data
            if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, intent.action)) {
                if (data != null) {
                    // For data of the form package:com.example.app, schemeSpecificPart is
                    // com.example.app.
                    val packageName = data.schemeSpecificPart
                    notifyListeners(addedCode, packageName)
                }
            } else if (TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, intent.action)) {
                if (data != null) {
                    val packageName = data.schemeSpecificPart
                    notifyListeners(removedCode, packageName)
                }
            }
        }
    }

    interface Listener {

        fun onPackageRemoved(pkg: String)

        fun onPackageAdded(pkg: String)
    }

    companion object {

        /**
         * These codes choose the callback in notifyListeners; since addedCode is tested first,
         * setting both to the same value would make every broadcast call onPackageAdded.
         */
        var removedCode = 2
        var addedCode = 1
        private val listeners = ArrayList<Listener>()

        @Synchronized
        private fun notifyListeners(code: Int, pkg: String) {
            if (listeners.size == 0) return
            val size = listeners.size
            for (i in 0 until size) {
                val listener = listeners[i] ?: continue
                if (code == addedCode) {
                    listener.onPackageAdded(pkg)
                } else if (code == removedCode) {
                    listener.onPackageRemoved(pkg)
                }
            }
        }

        @Synchronized
        fun addListener(listener: Listener) {
            // Duplicates are kept, so a listener added twice is called twice per broadcast, and
            // each removeListener call deletes only its first occurrence.
            listeners.add(listener)
        }

        @Synchronized
        fun removeListener(listener: Listener) {
            listeners.remove(listener)
        }
    }
}
