/*
 * Formats each log entry into one text line and collects it in one of two in-memory buffers, while
 * a HandlerThread periodically swaps the buffers and appends the filled one to a file in a per-day
 * directory. appendLog adds to the active buffer under the object's lock. handleMessage runs on
 * the worker thread, swaps the buffers under that same lock, writes the inactive one while holding
 * a file lock, and then clears it. The flush message re-posts itself after each handling, so the
 * constructor's first post starts a loop that runs every config.flushInterval; flush() replaces
 * the pending message with an immediate one.
 */
package com.android.absbase.helper.logging

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.format.Time
import com.android.absbase.utils.FileUtils
import com.android.absbase.utils.LogBuffer
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.channels.FileLock
import java.text.SimpleDateFormat

/**
 * An asynchronous implementation of [BaseLogger] that persists logs into text files.
 * Log entries are buffered in memory and written to disk on a worker thread.
 * The file is kept open during logging period.
 */
class FileLogger constructor(private val config: LogConfig)
    : BaseLogger(LogLevel.Default), Handler.Callback {

    /**
     * The file being written and its append-mode stream; openLogFile replaces both when the file
     * in use is gone, unwritable or no longer the one selectLogFile picks.
     */
    private var currentFile: File? = null
    private var currentStream: FileOutputStream? = null

    /**
     * True while a swap and write are in progress; a flush message that finds it set writes
     * nothing and only reschedules.
     */
    @Volatile
    private var flushing: Boolean = false

    /**
     * The two buffers trade roles: one receives new entries while the other is written out.
     */
    @Volatile
    private var bufferOne: LogBuffer = LogBuffer()

    @Volatile
    private var bufferTwo: LogBuffer = LogBuffer()

    /**
     * activeBuffer and inactiveBuffer start out different and are reassigned only together in the
     * swap, so they never point at the same buffer.
     */
    @Volatile
    private var activeBuffer: LogBuffer = bufferOne

    @Volatile
    private var inactiveBuffer: LogBuffer = bufferTwo

    /**
     * Scratch array passed to LogBuffer.writeTo on every write; it is used only on the worker
     * thread.
     */
    private val charBuffer: CharArray = CharArray(config.bufferSize)

    private lateinit var workerThread: HandlerThread
    private lateinit var workerHandler: Handler

    init {
        // Opens today's file before the worker starts, so currentFile and currentStream are
        // already set for the first write.
        openLogFile()
        with(config) {
            workerThread = HandlerThread(threadName, threadPriority)
            workerThread?.start()
            if (workerThread.isAlive)
                workerHandler = Handler(workerThread.looper, this@FileLogger)
            // Kick off the loop
            scheduleFlush()
            // Clean the expired log
            workerHandler.postDelayed({
                // Runs once on the worker thread 15 seconds after construction. Each file accepted
                // by LogConfig.fileFilter whose age exceeds maxAgeMillis is deleted; with a
                // one-day limit, a file last modified 30 hours ago goes. A missing directory lists
                // as null and is skipped.
                with(logDir?.listFiles(LogConfig.fileFilter)) {
                    this?.forEach {
                        if (System.currentTimeMillis() - LogConfig.lastModified(it) > maxAgeMillis) {
                            FileUtils.delete(it)
                        }
                    }
                }
            }, 15_000)
        }
    }

    fun flush() {
        with(workerHandler) {
            // Dropping the pending delayed message keeps a single message in flight, since the
            // immediate one schedules the next delayed one after it runs.
            if (this.hasMessages(FILE_LOGGER_MSG_LOG)) {
                this.removeMessages(FILE_LOGGER_MSG_LOG)
            }
            this.sendEmptyMessage(FILE_LOGGER_MSG_LOG)
        }
    }

    override fun appendLog(level: Int, thread: Thread?, timeMillis: Long, tag: String, message: String) {
        // Milliseconds within the second, padded to three digits below: a time ending in 7 ms
        // gives 7 and prints as 007, and 45 prints as 045.
        val millis = timeMillis % 1000

        val time = Time()
        time.set(timeMillis)

        val builder = StringBuilder()
        // Line layout: level name, '/', local date and time to the second, '.', three-digit
        // milliseconds, then [thread] [tag] message and a newline; a null thread prints N/A.
        builder.append(LogLevel.nameOf(level)).append('/')
                .append(time.format("%Y-%m-%d %H:%M:%S")).append('.')

        when {
            millis < 10 -> builder.append("00")
            millis < 100 -> builder.append('0')
        }

        builder.append(millis).append(' ').append('[')
        if (thread == null) builder.append("N/A")
        else builder.append(thread.name)
        builder.append(']')
                .append('[')
                .append(tag)
                .append(']')
                .append(' ')
                .append(message)
                .append('\n')

        val char = builder.toString()
        // Under the swap's lock, so an entry never lands in a buffer that is being written out.
        synchronized(this) {
            activeBuffer.apply {
                queue.add(char)
                size.addAndGet(char.length)
            }
        }
        // Reaching config.bufferSize queued characters forces a write instead of waiting for the
        // timer: with a size of 8192, the entry that takes the total from 8000 to 8200 calls
        // flush().
        if (activeBuffer.size.get() >= config.bufferSize) {
            flush()
        }
    }

    /**
     * Returns true for every message, so the Handler treats all of them as handled; only
     * FILE_LOGGER_MSG_LOG does any work.
     */
    override fun handleMessage(message: Message?): Boolean {
        when (message?.what) {
            FILE_LOGGER_MSG_LOG -> {
                try {
                    // The thread check keeps the swap and the file write on the worker thread,
                    // which is also the only thread using the stream after construction.
                    if (Thread.currentThread() == workerThread && !flushing) {
                        flushing = true
                        // Swapping under the lock appendLog takes means no entry can be added to
                        // the buffer that is about to be read.
                        synchronized(this) {
                            if (activeBuffer === bufferOne) {
                                activeBuffer = bufferTwo
                                inactiveBuffer = bufferOne
                            } else {
                                activeBuffer = bufferOne
                                inactiveBuffer = bufferTwo
                            }
                        }
                        var lock: FileLock? = null
                        try {
                            // Calling openLogFile on every write lets logging move to a new day's
                            // directory or a newly selected file.
                            val stream = openLogFile()
                            if (stream != null) {
                                // FileChannel.lock() takes an exclusive lock that other processes
                                // also respect, and it is released in finally.
                                lock = stream.channel.lock()
                                // The writer is left open, since closing an OutputStreamWriter
                                // also closes currentStream, which stays open between writes.
                                with(OutputStreamWriter(stream)) {
                                    inactiveBuffer.writeTo(this, charBuffer)
                                }
                            }
                        } catch (e: Exception) {
                            // Swallow it. Just do not crash the app.
                        } finally {
                            // Catching exception when releasing the lock
                            try {
                                lock?.release()
                            } catch (e: Exception) {
                            }

                            // Cleared even when the stream was null or the write failed, so those
                            // entries are dropped and not retried.
                            inactiveBuffer.clear()
                        }
                        flushing = false
                    }
                } catch (t: Throwable) {
                    // Just do not crash the app
                }
                // Rescheduled after every flush message, including skipped or failed ones, which
                // keeps the periodic loop running.
                scheduleFlush()
            }
        }
        return true
    }

    private fun scheduleFlush() {
        workerHandler.sendEmptyMessageDelayed(FILE_LOGGER_MSG_LOG, config.flushInterval)
    }

    /**
     * When selectLogFile returns null and the current file is still usable, the existing stream is
     * returned unchanged. If opening a new stream throws, the method returns null with currentFile
     * already pointing at the new file.
     */
    private fun openLogFile(): FileOutputStream? {

        val now = System.currentTimeMillis()
        // One directory per local day, named in yyyy-MM-dd form and created when missing.
        val dir = File(config.logDir, SimpleDateFormat("yyyy-MM-dd")
                .format(now))
        dir.mkdirs()

        val file = config.selectLogFile(dir)
        // Reopen when the current file is gone or unwritable, or another file was selected
        if ((currentFile != null && (!currentFile!!.exists() || !currentFile!!.canWrite()))
                ||
                (file != null && file != currentFile)) {
            // Different file. Just close the old one.
            currentFile = file
            try {
                if (currentStream != null) {
                    // Flush data before closing!
                    currentStream!!.flush()
                    currentStream!!.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                currentStream = FileOutputStream(currentFile, true)
            } catch (e: IOException) {
                return null
            }

        }
        return currentStream
    }

    companion object {
        /**
         * Used both by the timer and by flush(); removeMessages in flush only finds the pending
         * message because both use this code.
         */
        private const val FILE_LOGGER_MSG_LOG: Int = 1 shl 10
    }
}
