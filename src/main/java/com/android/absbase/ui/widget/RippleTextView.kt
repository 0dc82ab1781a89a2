/*
 * Makes a TextView clickable with a ripple background built in code, so it shows press feedback
 * without an XML drawable or a click listener.
 */
package com.android.absbase.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.widget.TextView

/** A clickable TextView that shows a grey ripple when pressed. */
class RippleTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    init {
        isClickable = true
        // The white content layer fills the background and, with no mask given, also bounds the
        // ripple.
        background = RippleDrawable(ColorStateList.valueOf(Color.parseColor("#33000000")), null, ColorDrawable(Color.WHITE))
    }
}
