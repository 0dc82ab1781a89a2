/*
 * Loads a Google Mobile Ads native content or app-install ad through an AdLoader and binds it into
 * a layout supplied by the host. requestAd turns AdConfig into NativeAdOptions, and for each
 * loaded ad notifyLoaded records whether it has video and whether a MediaView should be used
 * before it hands the ad to the base class. createAdView then wraps the host layout in the
 * NativeAdView subclass that matches currentAd, may swap in a MediaView, adds a corner badge and
 * binds the ad. The adChoicesPlacement field is written by requestAd and read by createAdView, so
 * the badge corner follows the last request. The getters read assets from currentAd for either
 * format.
 */
package com.ads.cache.sdk.base.admob

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.ads.core.cache.source.AdBaseView
import com.ads.core.cache.source.NativeAdSource
import com.all.`in`.one.R
import com.android.absbase.AppContext
import com.android.absbase.ui.view.AdViewActions
import com.android.absbase.ui.view.BaseAdView
import com.android.absbase.utils.DisplayUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeAdView
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.google.android.gms.ads.formats.NativeContentAd
import com.google.android.gms.ads.formats.NativeContentAdView
import java.util.Locale

class AdmobNativeAd() : AdBaseView(), NativeAdSource, UnifiedAdInflater {

    constructor(context: Context) : this() {
        // requestAd and notifyLoaded read context and options, so only this constructor and the
        // width constructor, which calls it, leave the object ready to request.
        this.context = context.applicationContext
        options = AdConfig()
    }

    /** [width] is the slot's width in dp, as for AdmobBannerAd; a native ad sizes to its layout. */
    constructor(context: Context, width: Int) : this(context)

    private lateinit var options: AdConfig
    private var videoController: VideoController? = null
    private var hasVideoContent = false
    private lateinit var context: Context
    private var mediaViewEnabled = false
    private var adChoicesPlacement = 0

    override fun requestAd() {
        val adRequestBuilder = PublisherAdRequest.Builder()
        if (testMode)
            adRequestBuilder.addTestDevice(AdmobTestDevices.getTestDeviceId())
        val request = adRequestBuilder.build()
        if (testMode && !request.isTestDevice(context)) {
            throw RuntimeException("admob add test device faild....")
        }

        val returnUrlsForImageAssets = options.returnUrlsForImageAssets

        val imageOrientation = options.imageOrientation

        adChoicesPlacement = options.adChoicesPlacement

        // TextUtils.getLayoutDirectionFromLocale exists only from API 17, so on older devices the
        // configured placement is kept even in right-to-left locales.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (View.LAYOUT_DIRECTION_RTL == TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())) {
                // In a right-to-left locale the configured placement is overridden. The badge in
                // createAdView then uses whichever case of its when matches this constant.
                adChoicesPlacement = NativeAdOptions.ADCHOICES_TOP_LEFT
            }
        }

        // Listens to the ad events of the AdLoader.
        val adListener = object : AdListener() {
            override fun onAdLeftApplication() {
                notifyClick()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Unlike the banner, the failure message is built directly from the error code,
                // for example "admob:3" for code 3.
                notifyFailed("admob:$errorCode")
            }

            override fun onAdLoaded() {
            }

            override fun onAdOpened() {
            }

            override fun onAdClosed() {
            }

            // Impressions come from this SDK callback rather than from registerView.
            override fun onAdImpression() {
                notifyImpression()
            }

            override fun onAdClicked() {
            }
        }

        val videoOptions = VideoOptions.Builder()
            .setStartMuted(options.startMuted)
            .build()

        val adOptions = NativeAdOptions.Builder()
            .setReturnUrlsForImageAssets(returnUrlsForImageAssets)
            .setImageOrientation(imageOrientation)
            .setAdChoicesPlacement(adChoicesPlacement)
            .setVideoOptions(videoOptions)
            .build()

        // Both formats go through notifyLoaded, which is overridden below to inspect video before
        // the base class sees the ad.
        val adLoaderBuilder = AdLoader.Builder(context, adUnitId)
            .forContentAd { contentAd ->
                notifyLoaded(contentAd)
            }
            .forAppInstallAd { appInstallAd ->
                notifyLoaded(appInstallAd)
            }
            .withNativeAdOptions(adOptions)

        val adLoader = adLoaderBuilder
            .withAdListener(adListener)
            .build()

        adLoader.loadAd(request)
    }

    override fun notifyLoaded(ad: Any) {
        // Both flags are reset first so that values from a previously loaded ad do not carry over.
        hasVideoContent = false
        mediaViewEnabled = false
        if (ad is NativeAppInstallAd) {
            videoController = ad.videoController
        } else if (ad is NativeContentAd) {
            videoController = ad.videoController
        }

        // hasVideoContent is true only when a controller exists and reports video.
        hasVideoContent = videoController != null && videoController!!.hasVideoContent()
        // A media view is only used for video ads when video callbacks are enabled.
        if (!options.disableVideoCallbacks && videoController != null && hasVideoContent) {
            mediaViewEnabled = true
            // The callbacks are set only when video is actually shown through a MediaView.
            videoController?.setVideoLifecycleCallbacks(AdmobVideoCallbacks())
        }

        super.notifyLoaded(ad)
    }

    override fun destroyAd(ad: Any?) {
        // Destroys the SDK ad object of either format; null and other values are ignored.
        if (ad is NativeAppInstallAd) {
            ad.destroy()
        } else if (ad is NativeContentAd) {
            ad.destroy()
        }
    }

    override fun onAttachView(view: View?) {}

    override fun registerView(parentView: View, view: View?, list: List<View>?) {
        super.registerView(parentView, view, list)
    }

    override fun release() {
        super.release()
        // After the base release, a close is reported to listeners.
        notifyClosed()
    }

    /**
     * Returns null when viewActions is null or currentAd is neither native format. The layout that
     * is wrapped is viewActions itself when it is a View, else the BaseAdView holding its views.
     */
    @Synchronized
    override fun createAdView(context: Context, viewActions: AdViewActions?): View? {
        if (viewActions == null)
            return null
        val headlineView = viewActions.titleView
        val imageView = viewActions.mainImageView
        val bodyView = viewActions.descView
        val callToActionView = viewActions.downloadButton
        val iconView = viewActions.iconView
        val nativeAd = currentAd
        // Each format gets its own NativeAdView subclass with the same asset views assigned,
        // except that the icon view becomes logoView for content ads, matching getIconUrl, which
        // reads the logo for that format. If currentAd is neither format, nothing is built.
        val adView: NativeAdView? = when (nativeAd) {
            is NativeAppInstallAd -> {
                val v = NativeAppInstallAdView(context)
                headlineView?.let {
                    v.headlineView = it
                }
                imageView?.let {
                    v.imageView = it
                }
                bodyView?.let {
                    v.bodyView = it
                }
                callToActionView?.let {
                    v.callToActionView = it
                }
                iconView?.let {
                    v.iconView = it
                }
                v
            }
            is NativeContentAd -> {
                val v = NativeContentAdView(context)
                headlineView?.let {
                    v.headlineView = it
                }
                imageView?.let {
                    v.imageView = it
                }
                bodyView?.let {
                    v.bodyView = it
                }
                callToActionView?.let {
                    v.callToActionView = it
                }
                iconView?.let {
                    v.logoView = it
                }
                v
            }
            else -> null
        }
        if (adView == null)
            return null

        // A MediaView is created only when notifyLoaded enabled it and the host supplies
        // contentView. It replaces all children of contentView and fills it, while the static
        // image and the loading view are hidden. Otherwise mediaView is null and the image stays
        // visible.
        val mediaView = if (mediaViewEnabled) {
            viewActions.contentView?.let {
                imageView?.visibility = View.GONE
                viewActions.loadingView?.visibility = View.GONE
                MediaView(context).also { v ->
                    val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    it.removeAllViews()
                    it.addView(v, lp)
                    if (adView is NativeContentAdView) {
                        adView.mediaView = v
                    } else if (adView is NativeAppInstallAdView) {
                        adView.mediaView = v
                    }
                }
            }
        } else
            null

        if (mediaView == null) {
            imageView?.visibility = View.VISIBLE
        }
        // If viewActions is not itself a View, the code walks up the parents of headlineView to
        // the first BaseAdView. first throws NoSuchElementException when no ancestor is a
        // BaseAdView, and also when headlineView is null, because the sequence is then empty.
        val container = viewActions as? View
                ?: generateSequence(headlineView as View?) { it.parent as? View }.first { it is BaseAdView }
        val parentEx = container.parent
        // The container is removed from its current parent so that it can become a child of
        // adView.
        if (null != parentEx && parentEx is ViewGroup)
            parentEx.removeView(container)
        val containerLp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        containerLp.gravity = Gravity.CENTER
        adView.addView(container, containerLp)
        val adBadge = ImageView(context)
        adBadge.setImageResource(R.drawable.admob_ad_badge)
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)

        // This top-left default applies when adChoicesPlacement is outside 0 to 3; each of those
        // four values picks one corner.
        lp.gravity = Gravity.TOP or Gravity.LEFT
        // The badge is placed according to the AdChoices placement.
        when (adChoicesPlacement) {
            0 -> lp.gravity = Gravity.TOP or Gravity.RIGHT
            1 -> lp.gravity = Gravity.TOP or Gravity.LEFT
            2 -> lp.gravity = Gravity.BOTTOM or Gravity.LEFT
            3 -> lp.gravity = Gravity.BOTTOM or Gravity.RIGHT
        }
        // badgeSize is in dp, so 15 dp is 30 px at density 2. It is used as a minimum size, so a
        // larger drawable is not shrunk.
        val badgeSizePx = DisplayUtils.dpToPx(AppContext.getContext(), badgeSize)
        adBadge.minimumWidth = badgeSizePx
        adBadge.minimumHeight = badgeSizePx
        adView.addView(adBadge, lp)
        // The badge is brought to the front so that it draws over the container added before it.
        adView.bringChildToFront(adBadge)
        // Binding registers the asset views set above with the ad. The cast holds because adView
        // is non-null only when currentAd is one of the two native formats.
        adView.setNativeAd(nativeAd as NativeAd)

        return adView
    }

    /**
     * Always null; any MediaView is created inside createAdView instead.
     */
    override fun getMediaView(): View? {
        return null
    }

    override fun getAdType(): Int {
        return 23
    }

    override fun getHeadline(): String? {
        val ad = currentAd
        return when (ad) {
            is NativeAppInstallAd -> ad.headline.toStringOrNull()
            is NativeContentAd -> ad.headline.toStringOrNull()
            else -> null
        }
    }

    override fun getBody(): String? {
        val ad = currentAd
        return when (ad) {
            is NativeAppInstallAd -> ad.body.toStringOrNull()
            is NativeContentAd -> ad.body.toStringOrNull()
            else -> null
        }
    }

    override fun getCallToAction(): String? {
        val ad = currentAd
        return when (ad) {
            is NativeAppInstallAd -> ad.callToAction.toStringOrNull()
            is NativeContentAd -> ad.callToAction.toStringOrNull()
            else -> null
        }
    }

    /**
     * Only the first image is used; an ad with no images gives null.
     */
    override fun getImageUrl(): String? {
        val ad = currentAd
        val images = when (ad) {
            is NativeAppInstallAd -> ad.images
            is NativeContentAd -> ad.images
            else -> null
        }
        return if (images != null && images.isNotEmpty()) {
            images[0].uri.toString()
        } else null
    }

    override fun getImage(): Drawable? {
        val ad = currentAd
        val images = when (ad) {
            is NativeAppInstallAd -> ad.images
            is NativeContentAd -> ad.images
            else -> null
        }
        return if (images != null && images.isNotEmpty()) {
            images[0].drawable
        } else null
    }

    /**
     * App-install ads supply an icon and content ads a logo; other values of currentAd give null.
     */
    override fun getIconUrl(): String? {
        val ad = currentAd
        val img = when (ad) {
            is NativeAppInstallAd -> ad.icon
            is NativeContentAd -> ad.logo
            else -> null
        }
        return img?.uri?.toString()
    }

    override fun getIcon(): Drawable? {
        val ad = currentAd
        val img = when (ad) {
            is NativeAppInstallAd -> ad.icon
            is NativeContentAd -> ad.logo
            else -> null
        }
        return img?.drawable
    }

    /**
     * Only app-install ads carry a rating. A missing rating, content ads and other values all give
     * 0f.
     */
    override fun getStarRating(): Float {
        val ad = currentAd
        return when (ad) {
            is NativeAppInstallAd -> ad.starRating?.toFloat()
            else -> 0f
        } ?: 0f
    }

    private fun CharSequence?.toStringOrNull() = this?.toString()


    /**
     * The defaults are all false or 0. requestAd reads every field except disableVideoCallbacks,
     * which notifyLoaded reads. Changes made after a request take effect on the next request.
     */
    class AdConfig {
        var returnUrlsForImageAssets = false
        var imageOrientation = 0
        var adChoicesPlacement = 0
        var disableVideoCallbacks = false
        var startMuted = false
    }

    /**
     * Registered only for ads whose video plays in a MediaView; each override just calls the base
     * implementation.
     */
    internal class AdmobVideoCallbacks : VideoController.VideoLifecycleCallbacks() {
        override fun onVideoStart() {
            super.onVideoStart()
        }

        override fun onVideoPlay() {
            super.onVideoPlay()
        }

        override fun onVideoPause() {
            super.onVideoPause()
        }

        override fun onVideoEnd() {
            super.onVideoEnd()
        }

        override fun onVideoMute(muted: Boolean) {
            super.onVideoMute(muted)
        }

    }

    /**
     * The value is in dp and shared by all instances, because it lives in the companion object.
     */
    companion object {
        // admob native ad INDICATOR dp
        private var badgeSize = 15
    }

}
