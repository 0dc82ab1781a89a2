/*
 * Queues jobs onto one lazily created thread, so jobs run in submission order and never two at
 * once.
 */
package com.android.absbase.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs short jobs off the main thread, one after another on a shared background thread. */
object BackgroundTasks {

    private val background: ExecutorService by lazy {
        // A daemon thread, so a waiting job never keeps the JVM from exiting.
        Executors.newSingleThreadExecutor { r -> Thread(r, "BackgroundTasks").apply { isDaemon = true } }
    }

    @JvmStatic
    fun runInBackground(task: Runnable) {
        background.execute(task)
    }
}
