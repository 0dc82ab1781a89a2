/*
 * Shows a message screen with a close button. The intent's fallback extra chooses which message
 * appears, and Builder starts the screen with that extra set.
 */
package com.evdarix.deskclock

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

/** The app's own screen shown in place of an ad; a fallback one says no ad was there. */
class DS : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ds_layout)
        // A missing extra reads as false and gives the normal message.
        val fallback = intent.getBooleanExtra(EXTRA_FALLBACK, false)
        findViewById<TextView>(R.id.ds_message).setText(
                if (fallback) R.string.ds_message_fallback else R.string.ds_message)
        findViewById<TextView>(R.id.ds_close).setOnClickListener { finish() }
    }

    class Builder {
        var isFallback = false

        fun start(activity: Activity) {
            // isFallback defaults to false, so a Builder left unchanged starts the normal screen.
            activity.startActivity(Intent(activity, DS::class.java).putExtra(EXTRA_FALLBACK, isFallback))
        }
    }

    companion object {
        const val EXTRA_FALLBACK = "fallback"
    }
}
