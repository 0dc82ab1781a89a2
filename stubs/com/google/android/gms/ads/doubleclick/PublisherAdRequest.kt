// Stand-in for Google Mobile Ads (com.google.android.gms.ads.doubleclick.PublisherAdRequest), not served here.
package com.google.android.gms.ads.doubleclick

import android.content.Context
import com.google.android.gms.ads.testDeviceIdOf

/** A request for native ads; it carries the ids of the devices that may only get test ads. */
class PublisherAdRequest private constructor(private val testDevices: Set<String>) {

    /** True when this device's test id was added to the request. */
    fun isTestDevice(context: Context): Boolean = testDevices.contains(testDeviceIdOf(context))

    class Builder {
        private val testDevices = LinkedHashSet<String>()

        fun addTestDevice(deviceId: String?): Builder {
            deviceId?.let { testDevices.add(it) }
            return this
        }

        fun build() = PublisherAdRequest(testDevices.toSet())
    }
}
