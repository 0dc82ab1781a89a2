// Stand-in for Flurry marketing's FlurryMarketingOptions (not served here): holds the messaging set-up
// a caller builds; the listener it keeps is the one messages are handed to.
package com.flurry.android.marketing

import com.flurry.android.marketing.messaging.FlurryMessagingListener

class FlurryMarketingOptions private constructor(builder: Builder) {
    val autoIntegration = builder.autoIntegration
    val token = builder.token
    val notificationChannelId = builder.channelId
    val notificationIconResourceId = builder.iconResId
    val notificationIconAccentColor = builder.accentColor
    val flurryMessagingListener = builder.listener

    class Builder {
        internal var autoIntegration = false
        internal var token: String? = null
        internal var channelId: String? = null
        internal var iconResId = 0
        internal var accentColor = 0
        internal var listener: FlurryMessagingListener? = null

        fun setupMessagingWithAutoIntegration() = apply { autoIntegration = true }

        fun setupMessagingWithManualIntegration(token: String?) = apply {
            autoIntegration = false
            this.token = token
        }

        fun withDefaultNotificationChannelId(id: String) = apply { channelId = id }

        fun withDefaultNotificationIconResourceId(resId: Int) = apply { iconResId = resId }

        fun withDefaultNotificationIconAccentColor(color: Int) = apply { accentColor = color }

        fun withFlurryMessagingListener(listener: FlurryMessagingListener) = apply { this.listener = listener }

        fun build() = FlurryMarketingOptions(this)
    }
}
