// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAdOptions), not served here.
package com.google.android.gms.ads.formats

import com.google.android.gms.ads.VideoOptions

/** How native ads are served: image assets, orientation, AdChoices corner and video. */
class NativeAdOptions private constructor(
    val returnUrlsForImageAssets: Boolean,
    val imageOrientation: Int,
    val adChoicesPlacement: Int,
    val videoOptions: VideoOptions?
) {
    class Builder {
        private var returnUrlsForImageAssets = false
        private var imageOrientation = 0
        private var adChoicesPlacement = 0
        private var videoOptions: VideoOptions? = null

        fun setReturnUrlsForImageAssets(returnUrls: Boolean): Builder {
            returnUrlsForImageAssets = returnUrls
            return this
        }

        fun setImageOrientation(orientation: Int): Builder {
            imageOrientation = orientation
            return this
        }

        fun setAdChoicesPlacement(placement: Int): Builder {
            adChoicesPlacement = placement
            return this
        }

        fun setVideoOptions(options: VideoOptions?): Builder {
            videoOptions = options
            return this
        }

        fun build() = NativeAdOptions(returnUrlsForImageAssets, imageOrientation, adChoicesPlacement, videoOptions)
    }

    /**
     * ADCHOICES_TOP_LEFT is 1 here; in the Mobile Ads SDK it is 0, and 1 means top right.
     */
    companion object {
        /** Corners as the callers number them: 0 top right, 1 top left, 2 bottom left, 3 bottom right. */
        const val ADCHOICES_TOP_LEFT = 1
    }
}
