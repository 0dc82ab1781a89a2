/*
 * Loads drawables through ContextCompat and tells whether a view is at its top:
 * canScrollVertically(-1) asks about scrolling upward, so a list still at its first row counts.
 */
package com.evdarix.deskclock

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.view.View

object Utils {
    @JvmStatic
    fun loadDrawable(context: Context, resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)

    /** True when [view] is missing or cannot scroll further up. */
    @JvmStatic
    fun isScrolledToTop(view: View?): Boolean = view == null || !view.canScrollVertically(-1)
}
