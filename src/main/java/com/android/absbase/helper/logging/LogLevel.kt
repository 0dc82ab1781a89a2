/*
 * Android log priorities under short names, with one-letter labels; Debug is the default, and an
 * unknown level is labelled with its number.
 */
package com.android.absbase.helper.logging

import android.util.Log

object LogLevel {
    const val Verbose = Log.VERBOSE
    const val Debug = Log.DEBUG
    const val Info = Log.INFO
    const val Warn = Log.WARN
    const val Error = Log.ERROR
    const val Default = Debug

    fun nameOf(level: Int): String = when (level) {
        Verbose -> "V"
        Debug -> "D"
        Info -> "I"
        Warn -> "W"
        Error -> "E"
        else -> level.toString()
    }
}
