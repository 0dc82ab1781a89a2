/*
 * Collects pending log lines in a lock-free queue. writeTo later drains them through one
 * caller-supplied char buffer into a Writer, so a single buffer serves every line.
 */
package com.android.absbase.utils

import java.io.Writer
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

/** Log lines waiting to be written, with their total length in chars. */
class LogBuffer {
    val queue = ConcurrentLinkedQueue<String>()
    /**
     * size is kept up by callers: writeTo leaves it unchanged, and only clear resets it.
     */
    val size = AtomicInteger()

    /** Writes the queued lines through [chars] and flushes the writer. */
    fun writeTo(writer: Writer, chars: CharArray) {
        // With a 4-char buffer and the lines "abc" and "de": "abc" and "d" fill the buffer, which
        // is written, and "e" is written after the loop.
        var used = 0
        while (true) {
            val line = queue.poll() ?: break
            var start = 0
            while (start < line.length) {
                if (used == chars.size) {
                    writer.write(chars, 0, used)
                    used = 0
                }
                val n = minOf(chars.size - used, line.length - start)
                line.toCharArray(chars, used, start, start + n)
                used += n
                start += n
            }
        }
        if (used > 0) writer.write(chars, 0, used)
        writer.flush()
    }

    fun clear() {
        queue.clear()
        size.set(0)
    }
}
