/*
 * Tells whether this is the main process. A secondary process named "package:suffix", or a name
 * that can't be resolved, gives false.
 */
package com.android.absbase.utils

import android.content.Context
import com.app.core.util.AppProcessInfo

object ProcessUtils {
    /** The main process is the one named after the package. */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean = context.packageName == AppProcessInfo.resolveProcessName()
}
