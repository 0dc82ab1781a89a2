/*
 * Reads a stream fully into bytes, and use closes the stream even when reading throws.
 */
package com.android.absbase.utils

import java.io.InputStream

object StreamUtils {
    /** Reads the stream to its end and closes it. */
    @JvmStatic
    fun readBytes(input: InputStream): ByteArray = input.use { it.readBytes() }
}
