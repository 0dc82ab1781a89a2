/*
 * Gives the status bar height as a top margin, which is 0 when the platform defines none.
 */
package com.android.absbase.utils

import android.content.Context

object ScreenUtils {
    /** The top margin of a view laid out under a transparent status bar: the status bar's height. */
    @JvmStatic
    fun getTopMargin(context: Context): Int = DisplayUtils.getStatusBarHeight(context)
}
