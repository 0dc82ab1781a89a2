/*
 * Sends each event under the category's name, with action, label and value as string parameters.
 */
package com.analytics

import com.sdk.analytics.Analytics

/** Category/action/label/value events, logged through [Analytics] as the category's event. */
object EventTracker {

    @JvmStatic
    fun track(category: String, action: String, label: String, value: String) {
        Analytics.logEvent(category, mapOf("action" to action, "label" to label, "value" to value))
    }
}
