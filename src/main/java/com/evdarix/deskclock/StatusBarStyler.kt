/*
 * Makes the status bar transparent with the content laid out beneath it. statusBar gives a
 * StatusBar only from Lollipop on and only when the activity has a window.
 */
package com.evdarix.deskclock

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * Lets the activity's content run under a transparent status bar (its top bar keeps a margin of
 * the status bar's height). [statusBar] gives null on systems that cannot colour the status bar.
 */
class StatusBarStyler(private val activity: Activity) {

    fun statusBar(): StatusBar? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity.window?.let { StatusBar(it) } else null

    class StatusBar(private val window: Window) {
        fun makeTransparent() {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw under the status bar without
            // its insets changing as the system bars show and hide.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }
}
