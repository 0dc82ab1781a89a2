/*
 * Schedules a task after a delay, either through a main-looper Handler or on one scheduled
 * background thread.
 */
package com.android.absbase.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Runs tasks after a delay, on the main thread ([THREAD_MAIN]) or on a background thread. */
object TaskRunner {
    const val THREAD_MAIN = 0
    private val mainHandler = Handler(Looper.getMainLooper())
    private val background = Executors.newSingleThreadScheduledExecutor()

    @JvmStatic
    fun post(task: () -> Unit, delayMillis: Long, thread: Int) {
        // Any thread value other than THREAD_MAIN, for example 1, picks the background thread,
        // where tasks run one at a time.
        if (thread == THREAD_MAIN) {
            mainHandler.postDelayed(task, delayMillis)
        } else {
            background.schedule(task, delayMillis, TimeUnit.MILLISECONDS)
        }
    }
}
