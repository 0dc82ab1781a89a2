/*
 * Supplies Flurry marketing push as a PushProxy: it lazily builds the Flurry marketing module that
 * FlurryAnalytics attaches to its agent, and its inner MessagingListener turns Flurry
 * notifications into PushPayloads for the registered PushListener. init separately prepares
 * Firebase and reads the advertising id, in the main process only. The debug flag set by init and
 * the listener set by setListener are state shared with the inner listener's callbacks.
 */
package com.sdk.vendor.flurry

import android.content.Context
import android.graphics.Color
import android.os.Build
import com.android.absbase.AppContext
import com.android.absbase.helper.logging.Logger
import com.android.absbase.utils.BackgroundTasks
import com.flurry.android.marketing.FlurryMarketingModule
import com.flurry.android.marketing.FlurryMarketingOptions
import com.flurry.android.marketing.messaging.FlurryMessaging
import com.flurry.android.marketing.messaging.FlurryMessagingListener
import com.flurry.android.marketing.messaging.notification.FlurryMessage
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.sdk.push.PushManager.PushListener
import com.sdk.push.PushManager.PushPayload
import com.sdk.push.PushManager.PushProxy
import java.io.IOException

class FlurryMarketingPush : PushProxy {

    companion object {
        private val TAG = FlurryMarketingPush::class.java.name

        /**
         * Looks up the advertising id through Play services and returns null when any exception is
         * thrown, including a missing info object failing the !! check; the lookup blocks, so init
         * calls it off the main thread.
         */
        fun getAdvertisingId(context: Context): String? {
            var advertisingId: String? = null
            try {
                val adInfo: AdvertisingIdClient.Info? = AdvertisingIdClient.getAdvertisingIdInfo(context)
                advertisingId = adInfo!!.getId()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: GooglePlayServicesNotAvailableException) {
                e.printStackTrace()
            } catch (e: GooglePlayServicesRepairableException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return advertisingId
        }
    }

    private var marketingModule: FlurryMarketingModule? = null

    private var manualIntegration = false
    private var listener: PushListener? = null
    private var debugEnabled = false

    /**
     * Builds the module once and caches it, and the lock stops two concurrent callers from each
     * building one. Both branches set the same channel, icon and accent color, but only the
     * auto-integration branch attaches a MessagingListener, so only it routes notifications to the
     * PushListener.
     */
    @Synchronized
    fun getMarketingModule(): FlurryMarketingModule {
        if (marketingModule == null) {
            if (manualIntegration) {
                // Manual integration gives Flurry the current Firebase token at build time.
                val token = FirebaseInstanceId.getInstance().token
                val options: FlurryMarketingOptions = FlurryMarketingOptions.Builder()
                        .setupMessagingWithManualIntegration(token)
                        .withDefaultNotificationChannelId("pe")
                        .withDefaultNotificationIconResourceId(getNotificationIcon())
                        .withDefaultNotificationIconAccentColor(Color.RED)
                        .build()
                marketingModule = FlurryMarketingModule(options)
            } else {
                // The listener holds the application context taken from AppContext.
                val context: Context = AppContext.getContext()
                val messagingListener = MessagingListener(context)
                val options: FlurryMarketingOptions = FlurryMarketingOptions.Builder()
                        .setupMessagingWithAutoIntegration()
                        .withDefaultNotificationChannelId("pe")
                        .withDefaultNotificationIconResourceId(getNotificationIcon())
                        .withDefaultNotificationIconAccentColor(Color.RED)
                        .withFlurryMessagingListener(messagingListener)
                        .build()
                marketingModule = FlurryMarketingModule(options)
            }
        }
        return marketingModule!!
    }

    /**
     * Returns the application's icon resource id from applicationInfo, used as the default
     * notification icon.
     */
    private fun getNotificationIcon(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return AppContext.getContext().applicationInfo.icon
        } else {
            return AppContext.getContext().applicationInfo.icon
        }
    }

    /**
     * Does nothing outside the main process. It starts Firebase and reads its token, logging any
     * failure instead of throwing, then fetches the advertising id on a background task, where the
     * id feeds only the debug log.
     */
    override fun init(context: Context, appkey: String, debug: Boolean) {
        debugEnabled = debug
        if (AppContext.isMainProcess()) {
            try {
                FirebaseApp.initializeApp(context)
                val token = FirebaseInstanceId.getInstance().token
                if (debugEnabled) {
                    Logger.debug(TAG, "token: ${token!!}")
                }
            } catch (e: Exception) {
                Logger.error(e)
            }

            BackgroundTasks.runInBackground(Runnable {
                val adid: String? = getAdvertisingId(context)
                if (debugEnabled) {
                    Logger.debug(TAG, "AdvertisingId: $adid")
                }
            })
        }
    }

    override fun setListener(listener: PushListener) {
        this.listener = listener
    }

    /**
     * As an inner class it reads the outer debugEnabled and listener; setListener must have run
     * before any Flurry notification arrives, since each handler dereferences listener with !!.
     */
    inner class MessagingListener(private val context: Context) : FlurryMessagingListener {

        override fun onNotificationReceived(message: FlurryMessage?): Boolean {
            if (message != null) {
                if (debugEnabled) {
                    Logger.debug(TAG, "notify: $message")
                }

                val payload = buildPayload(message)
                // A nonzero result from onReceived marks the message handled, so Flurry records
                // the receipt and true is returned; zero, or a null message, returns false.
                if (listener!!.onReceived(payload) != 0) {
                    FlurryMessaging.logNotificationReceived(message)
                    return true
                }
            }
            return false
        }

        override fun onNotificationClicked(message: FlurryMessage?): Boolean {
            if (message != null) {
                if (debugEnabled) {
                    Logger.debug(TAG, "notify clicked: $message")
                }
                val payload = buildPayload(message)
                listener!!.onClicked(payload)
            }
            // Clicks are always reported as not handled, after the listener has seen them.
            return false
        }

        override fun onNotificationCancelled(message: FlurryMessage?) {
            if (message != null) {
                if (debugEnabled) {
                    Logger.debug(TAG, "notify cancelled: $message")
                }
                val payload = buildPayload(message)
                listener!!.onCancelled(payload)
                // The listener sees the cancel before Flurry records it.
                FlurryMessaging.logNotificationCancelled(message)
            }
        }

        override fun onTokenRefresh(refreshedToken: String) {
            if (debugEnabled) {
                Logger.debug(TAG, "Token refreshed: $refreshedToken")
            }
        }

        override fun onNonFlurryNotificationReceived(nonFlurryMessage: Any) {
            // Only Firebase RemoteMessage objects are logged, and this log ignores the debug flag.
            if (nonFlurryMessage is RemoteMessage) {
                Logger.debug(TAG, "A non - flurry message was received from firebase.$nonFlurryMessage")
            }
        }


        /**
         * Puts title and body under PushPayload's own keys, then copies every appData entry after
         * them; e.g. title T, body B and appData {id=7} give three puts.
         */
        private fun buildPayload(message: FlurryMessage): PushPayload {
            val payload = PushPayload()
            // flat key/value list: title and body under the payload's own keys
            val pairs: Array<String> = arrayOf(
                    PushPayload.Keys.titleKey(), message.title,
                    PushPayload.Keys.bodyKey(), message.body
            )
            // Walks the four elements two at a time, i = 0 and 2, pairing each key with the
            // element after it.
            for (i in pairs.indices step 2) {
                payload.put(pairs[i], pairs[i + 1])
            }
            val appData: Map<String, String>? = message.appData
            if (appData != null && !appData.isEmpty()) {
                for ((key, value) in appData) {
                    payload.put(key, value);
                }
            }
            return payload
        }
    }
}
