// Stand-in for Google Mobile Ads (com.google.android.gms.ads.VideoController), not served here.
package com.google.android.gms.ads

/**
 * The video of one native ad. The stand-in network serves plain ads with text assets and no
 * video, so there is no video to report and the callbacks are only kept.
 */
class VideoController internal constructor() {
    private var callbacks: VideoLifecycleCallbacks? = null

    /** Width over height of the video; 0 without video. */
    val aspectRatio: Float
        get() = 0f

    fun hasVideoContent(): Boolean = false

    fun setVideoLifecycleCallbacks(callbacks: VideoLifecycleCallbacks?) {
        this.callbacks = callbacks
    }

    abstract class VideoLifecycleCallbacks {
        open fun onVideoStart() {}

        open fun onVideoPlay() {}

        open fun onVideoPause() {}

        open fun onVideoEnd() {}

        open fun onVideoMute(muted: Boolean) {}
    }
}
