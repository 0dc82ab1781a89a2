/*
 * Tells a network's ad activity apart from the app's own activities by the class name prefix.
 */
package com.ads.cache.ad.hnetwork

import android.app.Activity

/** Matches this network's full-screen ad activities by package. */
object HActivities {
    @JvmStatic
    fun isMatch(activity: Activity) = activity.javaClass.name.startsWith("com.huawei.hms.ads.")
}
