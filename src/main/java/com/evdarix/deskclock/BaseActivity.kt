/*
 * Lets a screen ask for an action bar over its content by overriding isActionBarOverlay.
 */
package com.evdarix.deskclock

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate

/** Base of the app's screens; a screen whose action bar lies over its content says so. */
abstract class BaseActivity : AppCompatActivity() {

    open fun isActionBarOverlay(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate, since window features must be set before any content is
        // installed.
        if (isActionBarOverlay()) supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY)
        super.onCreate(savedInstanceState)
    }
}
