// Stand-in for Google Mobile Ads (com.google.android.gms.ads.VideoOptions), not served here.
package com.google.android.gms.ads

/** How a native ad's video plays. */
class VideoOptions private constructor(val startMuted: Boolean) {
    class Builder {
        private var startMuted = true

        fun setStartMuted(startMuted: Boolean): Builder {
            this.startMuted = startMuted
            return this
        }

        fun build() = VideoOptions(startMuted)
    }
}
