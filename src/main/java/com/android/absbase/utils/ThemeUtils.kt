/*
 * Resolves colorAccent from the app theme, following references so that data holds the final
 * colour value.
 */
package com.android.absbase.utils

import android.util.TypedValue
import com.android.absbase.AppContext

object ThemeUtils {
    /** The accent colour of the application's theme. */
    @JvmStatic
    fun getThemeColor(): Int {
        val value = TypedValue()
        AppContext.getContext().theme.resolveAttribute(android.R.attr.colorAccent, value, true)
        return value.data
    }
}
