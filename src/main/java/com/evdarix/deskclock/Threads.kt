/*
 * Guards code that may only run on the main thread; a call from any other thread throws
 * IllegalStateException.
 */
package com.evdarix.deskclock

import android.os.Looper

object Threads {
    /** Throws unless called on the main thread. */
    @JvmStatic
    fun checkMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Must be called on the main thread" }
    }
}
