/*
 * Probes by reflection whether the Audience Network ad activity class is on the class path; a
 * missing class gives false.
 */
package com.ads.cache.ad.fnetwork

/** Whether this network's full-screen ad activity is present in the app. */
object FActivities {
    @JvmStatic
    fun isMatch(): Boolean = try {
        Class.forName("com.facebook.ads.AudienceNetworkActivity")
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
