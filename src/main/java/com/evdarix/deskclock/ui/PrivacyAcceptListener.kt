/*
 * On privacy acceptance, records consent in AppState, then opens the clock screen and finishes the
 * splash activity.
 */
package com.evdarix.deskclock.ui

import com.evdarix.deskclock.data.AppState

class PrivacyAcceptListener(private val activity: SplashActivity)
    : SplashPrivacyView.OnPrivacyViewClickListener {
    override fun onPrivacyAccept() {
        AppState.acceptPrivacy()
        SplashActivity.launchDeskClock(activity)
    }
}
