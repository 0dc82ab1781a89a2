/*
 * Implements the analytics provider on the Flurry agent: initProvider configures and starts the
 * agent with the key, and the logEvent methods forward named events to it. The debug flag kept by
 * initProvider is read later by the session listener.
 */
package com.sdk.vendor.flurry

import android.content.Context
import android.util.Log
import com.android.absbase.helper.logging.Logger
import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryAgentListener
import com.sdk.analytics.Analytics
import com.sdk.push.PushManager.PushProxy

class FlurryAnalytics : Analytics.AnalyticsProvider {

    private var pushProxy: FlurryMarketingPush? = null
    private var debugEnabled = false

    override fun initProvider(context: Context, apiKey: String, pushProxy: PushProxy, debug: Boolean) {
        this.debugEnabled = debug
        // Sessions continue across pauses of up to 10000 ms, background sessions count in metrics
        // and uncaught exceptions are captured, while only the agent's logging follows the debug
        // flag.
        var builder = FlurryAgent.Builder()
                .withLogEnabled(debug)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000)
                .withIncludeBackgroundSessionsInMetrics(true)
                .withLogLevel(Log.VERBOSE)
                .withListener(object : FlurryAgentListener {
                    override fun onSessionStarted() {
                        if (debugEnabled) {
                            Logger.debug(TAG, "onSessionStarted")
                        }
                    }
                })
        // The marketing module is added only when the proxy is a FlurryMarketingPush, so any other
        // proxy leaves push out of the agent.
        if (pushProxy is FlurryMarketingPush) {
            this.pushProxy = pushProxy
            builder.withModule(pushProxy.getMarketingModule())
        }
        builder.build(context, apiKey)
    }

    override fun logEvent(eventName: String?) {
        // Null event names are dropped without logging anything.
        if(eventName !=null){
            FlurryAgent.logEvent(eventName)
        }
    }

    override fun logEvent(eventName: String?, attributes: Map<String, String>) {
        if (eventName != null) {
            FlurryAgent.logEvent(eventName, attributes)
        }
    }


    companion object {
        private val TAG = FlurryAnalytics::class.java.name
    }
}
