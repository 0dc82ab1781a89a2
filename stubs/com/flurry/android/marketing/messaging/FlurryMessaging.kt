// Stand-in for Flurry marketing's FlurryMessaging (not served here): records a message's receipt or
// cancellation as a Flurry event through the served FlurryAgent.
package com.flurry.android.marketing.messaging

import com.flurry.android.FlurryAgent
import com.flurry.android.marketing.messaging.notification.FlurryMessage

object FlurryMessaging {
    @JvmStatic
    fun logNotificationReceived(message: FlurryMessage) {
        FlurryAgent.logEvent("notification_received", mapOf("title" to message.title))
    }

    @JvmStatic
    fun logNotificationCancelled(message: FlurryMessage) {
        FlurryAgent.logEvent("notification_cancelled", mapOf("title" to message.title))
    }
}
