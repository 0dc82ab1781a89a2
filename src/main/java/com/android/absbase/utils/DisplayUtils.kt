/*
 * Converts dp to pixels and reads screen size, status bar height and the process name. The
 * overloads without a Context use the system Resources' whole-device metrics, and those with a
 * Context use that context's metrics.
 */
package com.android.absbase.utils

import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.os.Process
import android.util.TypedValue
import java.io.File

object DisplayUtils {
    @JvmStatic
    fun toPxFloat(dp: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)

    @JvmStatic
    fun dpToPx(dp: Float): Int = (toPxFloat(dp) + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dpToPx(context, dp.toFloat()) + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the platform defines no such dimen, and the height is then
        // 0.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** The name the activity manager lists for this process, or null. */
    @JvmStatic
    fun getProcessName(context: Context): String? {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        val pid = Process.myPid()
        // runningAppProcesses may be null, and then, or with no entry for this pid, the result is
        // null.
        return am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }

    /** The name from /proc/<pid>/cmdline, or "" when it can't be read. */
    @JvmStatic
    fun queryProcessName(context: Context): String = try {
        // cmdline holds the name followed by NUL bytes, so only the text before the first NUL is
        // kept.
        File("/proc/${Process.myPid()}/cmdline").readText().substringBefore('\u0000').trim()
    } catch (e: Exception) {
        ""
    }
}
