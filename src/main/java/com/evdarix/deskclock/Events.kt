/*
 * Logs an analytics event whose category, action and label all come from string resources, with
 * the action and label under the keys "action" and "label".
 */
package com.evdarix.deskclock

import com.android.absbase.AppContext
import com.sdk.analytics.Analytics

/** The app's analytics events. */
object Events {
    object Sender {
        /** Logs the event named by the category string, with its action and label. */
        @JvmStatic
        fun sendEvent(categoryRes: Int, actionRes: Int, labelRes: Int) {
            val context = AppContext.getContext()
            Analytics.logEvent(context.getString(categoryRes),
                    "action", context.getString(actionRes), "label", context.getString(labelRes))
        }
    }
}
