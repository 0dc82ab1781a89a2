/*
 * Shows short toasts through the application context, so no Activity is needed.
 */
package com.android.absbase.utils

import android.widget.Toast
import com.android.absbase.AppContext

object ToastUtils {
    @JvmStatic
    fun show(text: CharSequence) {
        Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show()
    }
}
