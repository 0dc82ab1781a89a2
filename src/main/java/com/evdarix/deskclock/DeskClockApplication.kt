/*
 * Runs one-time setup in order: the app context, then the plugin manager, then analytics with a
 * debug flag.
 */
package com.evdarix.deskclock

import com.android.absbase.AppContext
import com.android.absbase.ui.BaseApplication
import com.android.absbase.utils.DebugUtils
import com.evdarix.deskclock.plugin.PluginManager
import com.sdk.analytics.Analytics

/** Sets up the app context, the themes and analytics before any screen starts. */
class DeskClockApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        // Must come first, because DebugUtils.isDebug, whose result is passed to Analytics.init,
        // reads AppContext.
        AppContext.init(this)
        PluginManager.init()
        Analytics.init(this, getString(R.string.flurry_api_key), DebugUtils.isDebug())
    }
}
