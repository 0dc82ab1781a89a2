/*
 * Tells a network's ad activity apart from the app's own activities by the class name prefix.
 */
package com.ads.cache.ad.vnetwork

import android.app.Activity

/** Matches this network's full-screen ad activities by package. */
object VActivities {
    @JvmStatic
    fun isMatch(activity: Activity) = activity.javaClass.name.startsWith("com.vungle.")
}
