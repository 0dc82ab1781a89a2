/*
 * Returns null only when both sources fail: an empty framework name on API 28 and above still
 * falls back to /proc.
 */
package com.app.core.system.runtime

import android.app.Application
import android.os.Build
import android.os.Process
import java.io.File

/**
 * The current process's name: the framework's answer where it has one, else /proc/self/cmdline.
 */
object ProcessNameProvider {
    @JvmStatic
    fun getProcessName(): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val name = Application.getProcessName()
            if (!name.isNullOrEmpty()) return name
        }
        return try {
            // cmdline ends the name with a NUL byte, so text from the first NUL on is dropped.
            File("/proc/${Process.myPid()}/cmdline").readText().substringBefore('\u0000').trim()
        } catch (e: Exception) {
            null
        }
    }
}
