/*
 * Posts delayed Runnables to the main looper; even a delay of 0 waits behind messages already
 * queued.
 */
package com.android.absbase.utils.thread

import android.os.Handler
import android.os.Looper

/** Runs tasks on the main thread. */
object TaskScheduler {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun postDelayed(task: Runnable, delayMillis: Long) {
        handler.postDelayed(task, delayMillis)
    }
}
