/*
 * Shows the rate-the-app prompt once launchCount has reached RATE_LAUNCH_COUNT and it has never
 * been shown, or whenever forceShow is set.
 */
package com.evdarix.deskclock

import android.app.Activity
import android.support.v7.app.AlertDialog
import com.android.absbase.utils.BrowserUtils
import com.evdarix.deskclock.data.AppState

/** Prompts shown over the main screen. */
object PromptDialogs {
    /** After a few launches, asks once to rate the app; [forceShow] asks now. */
    class Prompt {
        @JvmField
        var forceShow = false

        /** Shows the prompt when it is due; true when it was shown. */
        fun show(activity: Activity): Boolean {
            // A finishing activity never gets the dialog; otherwise, with forceShow off, a count
            // of 2 returns false and a count of 3 shows the dialog unless the shown flag is
            // stored.
            if (activity.isFinishing || !(forceShow || (AppState.launchCount >= RATE_LAUNCH_COUNT && !AppState.isRatePromptShown()))) {
                return false
            }
            // The flag is stored before the dialog shows, so dismissing it still keeps it from
            // coming back.
            AppState.markRatePromptShown()
            AlertDialog.Builder(activity)
                    .setMessage(R.string.rate_prompt_message)
                    .setPositiveButton(R.string.rate_prompt_rate) { _, _ ->
                        BrowserUtils.openUrl(activity, "market://details?id=" + activity.packageName)
                    }
                    .setNegativeButton(R.string.rate_prompt_later, null)
                    .show()
            return true
        }
    }

    const val RATE_LAUNCH_COUNT = 3
}
