package com.evdarix.deskclock

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * Lets the activity's content run under a transparent status bar (its top bar keeps a margin of
 * the status bar's height). [h] gives null on systems that cannot colour the status bar.
 */
class W(private val activity: Activity) {

    fun h(): StatusBar? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity.window?.let { StatusBar(it) } else null

    class StatusBar(private val window: Window) {
        fun h() {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }
}
