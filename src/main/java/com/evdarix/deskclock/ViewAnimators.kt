/*
 * Builds ObjectAnimators on a view's alpha; a single value animates from the current alpha to it.
 */
package com.evdarix.deskclock

import android.animation.ObjectAnimator
import android.view.View

object ViewAnimators {
    /** An animator of the view's alpha through the given values. */
    @JvmStatic
    fun alpha(view: View, values: FloatArray): ObjectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, *values)
}
