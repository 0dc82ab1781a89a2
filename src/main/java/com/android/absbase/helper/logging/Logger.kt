/*
 * Debug and error logging over android.util.Log: debug is an alias of d, and error logs under the
 * tag "Logger" with the stack trace.
 */
package com.android.absbase.helper.logging

import android.util.Log

/** The base library's log front over Android's log. */
object Logger {
    @JvmStatic
    fun debug(tag: String?, message: String) = d(tag, message)

    @JvmStatic
    fun d(tag: String?, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun error(t: Throwable) {
        Log.e("Logger", t.message, t)
    }
}
