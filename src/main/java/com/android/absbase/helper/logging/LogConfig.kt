/*
 * Settings for file logging, plus the rules for naming log files and recognizing day folders.
 * Defaults: an 8 KiB buffer, a 10 s flush, a maximum age of 7 days (604,800,000 ms) and 1 MiB
 * files.
 */
package com.android.absbase.helper.logging

import android.os.Process
import java.io.File
import java.io.FileFilter
import java.text.SimpleDateFormat
import java.util.Locale

/** Where and how [FileLogger] writes: one folder a day under [logDir], files of at most [maxFileSize] bytes. */
class LogConfig(
        val logDir: File?,
        val bufferSize: Int = 8 * 1024,
        val flushInterval: Long = 10_000L,
        val maxAgeMillis: Long = 7 * 24 * 3600_000L,
        val maxFileSize: Long = 1024 * 1024L,
        val threadName: String = "FileLogger",
        val threadPriority: Int = Process.THREAD_PRIORITY_BACKGROUND) {

    /** The newest log file in the day's folder, or a new one once it is full. */
    fun selectLogFile(dir: File): File? {
        // Files are tried as log_0.txt, log_1.txt and so on. Example: log_0 has reached
        // maxFileSize and log_1 is absent, so log_1 is used; a file still under the limit is
        // appended to again.
        var index = 0
        while (true) {
            val file = File(dir, "log_$index.txt")
            if (!file.exists() || file.length() < maxFileSize) return file
            index++
        }
    }

    companion object {
        private const val DAY_PATTERN = "yyyy-MM-dd"

        /** Accepts the day folders. */
        val fileFilter = FileFilter { it.isDirectory && parseDay(it.name) != null }

        /** A day folder's day, else the file's own time. */
        fun lastModified(file: File): Long = parseDay(file.name) ?: file.lastModified()

        /**
         * Parsing is strict and rejects out-of-range fields. A new formatter is made per call
         * because SimpleDateFormat is not thread-safe; Locale.US keeps the digits ASCII.
         */
        private fun parseDay(name: String): Long? = try {
            SimpleDateFormat(DAY_PATTERN, Locale.US).apply { isLenient = false }.parse(name)?.time
        } catch (e: Exception) {
            null
        }
    }
}
