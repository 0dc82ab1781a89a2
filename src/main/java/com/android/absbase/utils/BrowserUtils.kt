/*
 * Opens a link in whichever app handles ACTION_VIEW for it, and reports false instead of throwing
 * when no app can.
 */
package com.android.absbase.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object BrowserUtils {
    /** Opens the url in the browser; false when no app can open it. */
    @JvmStatic
    fun openUrl(context: Context, url: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Starting an activity from a context that isn't an Activity needs a new task, or
        // startActivity throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
