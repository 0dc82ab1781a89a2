// Stand-in for Flurry marketing's FlurryMessagingListener (not served here): the callbacks a message
// handed to the marketing module goes through.
package com.flurry.android.marketing.messaging

import com.flurry.android.marketing.messaging.notification.FlurryMessage

interface FlurryMessagingListener {
    fun onNotificationReceived(message: FlurryMessage?): Boolean

    fun onNotificationClicked(message: FlurryMessage?): Boolean

    fun onNotificationCancelled(message: FlurryMessage?)

    fun onTokenRefresh(refreshedToken: String)

    fun onNonFlurryNotificationReceived(nonFlurryMessage: Any)
}
