/*
 * Reads the debuggable bit from the app's ApplicationInfo, and any exception while reading it
 * yields false.
 */
package com.android.absbase.utils

import android.content.pm.ApplicationInfo
import com.android.absbase.AppContext

object DebugUtils {
    /** True for a debuggable build of the app. */
    @JvmStatic
    fun isDebug(): Boolean = try {
        AppContext.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    } catch (e: Exception) {
        false
    }
}
