/*
 * Tells a network's ad activity apart from the app's own activities by the class name prefix.
 */
package com.ads.cache.ad.qnetwork

import android.app.Activity

/** Matches this network's full-screen ad activities by package. */
object QActivities {
    @JvmStatic
    fun isMatch(activity: Activity) = activity.javaClass.name.startsWith("com.qq.e.")
}
