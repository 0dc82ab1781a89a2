/*
 * Lets other code ask whether the application has finished onCreate; the flag is volatile so other
 * threads see it.
 */
package com.android.absbase.ui

import android.app.Application

/** Application base: ready once its onCreate has run. */
open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ready = true
    }

    companion object {
        @Volatile
        private var ready = false

        @JvmStatic
        fun isReady(): Boolean = ready
    }
}
