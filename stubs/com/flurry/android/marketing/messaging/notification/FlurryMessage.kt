// Stand-in for Flurry marketing's FlurryMessage (not served here): a push message as handed in by its
// caller: title, body and the app's key/value data.
package com.flurry.android.marketing.messaging.notification

class FlurryMessage(val title: String, val body: String, val appData: Map<String, String>?) {
    override fun toString() = "FlurryMessage(title=$title, body=$body, appData=$appData)"
}
