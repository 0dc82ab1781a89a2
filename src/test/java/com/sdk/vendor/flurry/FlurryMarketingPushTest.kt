/*
 * Robolectric test of the path from a Flurry marketing message to the app's push listener. After
 * Analytics.init has joined the push proxy to Flurry, the test takes the messaging listener from
 * the marketing module's options and calls it directly. Each call must turn the message into a
 * PushPayload for the recorder and return what the listener decided.
 */
package com.sdk.vendor.flurry

import android.app.Application
import com.android.absbase.AppContext
import com.flurry.android.marketing.messaging.notification.FlurryMessage
import com.sdk.analytics.Analytics
import com.sdk.push.PushManager
import com.sdk.push.PushManager.PushPayload
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FlurryMarketingPushTest {

    /**
     * Test listener that logs each callback with its payload in call order; onReceived returns
     * handled, which the test can change between calls.
     */
    private class Recorder(var handled: Int) : PushManager.PushListener {
        val seen = mutableListOf<Pair<String, PushPayload>>()
        /**
         * The received event is logged before handled is returned.
         */
        override fun onReceived(payload: PushPayload): Int = handled.also { seen += "received" to payload }
        override fun onClicked(payload: PushPayload) { seen += "clicked" to payload }
        override fun onCancelled(payload: PushPayload) { seen += "cancelled" to payload }
    }

    @Test
    fun messageReachesPushListenerAsPayload() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        Analytics.init(app, "ABCDEFGHIJKLMNOPQRST", false)
        val recorder = Recorder(1)
        // The listener is set on the proxy before any message arrives.
        PushManager.getPushProxy().setListener(recorder)
        // The listener the marketing module was built with when Analytics.init joined it to Flurry.
        val module = (PushManager.getPushProxy() as FlurryMarketingPush).getMarketingModule()
        val flurryListener = module.options.flurryMessagingListener!!
        val message = FlurryMessage("Hi", "Yo", mapOf("k" to "v"))

        // With handled at 1, receipt is reported as handled.
        assertTrue(flurryListener.onNotificationReceived(message))
        val payload = recorder.seen.single().second
        // Title and body go under their own payload keys, and the data map's entries are copied in
        // by their own names.
        assertEquals("Hi", payload[PushPayload.Keys.titleKey()])
        assertEquals("Yo", payload[PushPayload.Keys.bodyKey()])
        assertEquals("v", payload["k"])

        // With 0, receipt is reported as not handled.
        recorder.handled = 0
        assertFalse(flurryListener.onNotificationReceived(message))
        // A click returns false, yet it still reaches the listener.
        assertFalse(flurryListener.onNotificationClicked(message))
        flurryListener.onNotificationCancelled(message)
        // Every call reached the listener, in the order the test made them.
        assertEquals(listOf("received", "received", "clicked", "cancelled"), recorder.seen.map { it.first })
    }
}
