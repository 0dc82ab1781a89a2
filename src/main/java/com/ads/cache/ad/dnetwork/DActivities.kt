/*
 * Probes by reflection whether a network's ad activity class is on the class path; a missing class
 * gives false.
 */
package com.ads.cache.ad.dnetwork

/** Whether this network's full-screen ad activity is present in the app. */
object DActivities {
    @JvmStatic
    fun isMatch(): Boolean = try {
        Class.forName("com.duapps.ad.AdActivity")
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
