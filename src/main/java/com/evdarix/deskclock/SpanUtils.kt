/*
 * Wraps text in a SpannableString with every given span covering it from the first character to
 * the last.
 */
package com.evdarix.deskclock

import android.text.SpannableString
import android.text.Spanned

object SpanUtils {
    /** [text] with each of [spans] over all of it. */
    @JvmStatic
    fun span(text: CharSequence, vararg spans: Any): CharSequence = SpannableString(text).apply {
        spans.forEach { setSpan(it, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }
}
