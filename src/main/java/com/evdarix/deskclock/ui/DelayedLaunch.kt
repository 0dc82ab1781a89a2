/*
 * Runnable that opens the clock screen and finishes the given splash activity.
 */
package com.evdarix.deskclock.ui

internal class DelayedLaunch(private val activity: SplashActivity) : Runnable {
    override fun run() {
        SplashActivity.launchDeskClock(activity)
    }
}
