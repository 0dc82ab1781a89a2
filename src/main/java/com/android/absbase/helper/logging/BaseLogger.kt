/*
 * A level filter for loggers: entries below minLevel are dropped, and kept entries carry the
 * calling thread and the current time.
 */
package com.android.absbase.helper.logging

/** A logger that passes entries at or above [minLevel] on to [appendLog]. */
abstract class BaseLogger(var minLevel: Int) {
    fun log(level: Int, tag: String, message: String) {
        if (level >= minLevel) appendLog(level, Thread.currentThread(), System.currentTimeMillis(), tag, message)
    }

    protected abstract fun appendLog(level: Int, thread: Thread?, timeMillis: Long, tag: String, message: String)
}
