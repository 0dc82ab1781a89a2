/*
 * Holds the views of one BaseAdView and the ad bound into them. reset clears the previous ad, and
 * loadImage fills the image views. bringToFront keeps the ad mark and choices on top and, after a
 * bind, hooks tap reporting to actionListener. The pre-draw listeners animate the title,
 * description and button once on the first frame, and pause stops those animations. dismiss hides
 * the container and reports the dismissal.
 */
package com.android.absbase.ui.view

import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ads.core.cache.source.AdBaseView
import com.app.core.image.loader.ImageLoader

/** The views of one BaseAdView and the state of the ad bound into them. */
class AdViewHolder(@JvmField val adContainer: BaseAdView) {

    /** Hears a tap on the ad's clickable views (click true) and the ad's dismissal (false). */
    fun interface OnActionListener {
        fun onAction(view: View, click: Boolean)
    }

    var loadingView: View? = null
    var titleView: TextView? = null
    var descView: TextView? = null
    var downloadButton: View? = null
    var cancelButton: View? = null
    var ratingBar: RatingBar? = null
    var choicesContainer: FrameLayout? = null
    var contentView: ViewGroup? = null
    var iconView: ImageView? = null
    var customContent: ViewGroup? = null
    var adMarkView: View? = null

    var actionListener: OnActionListener? = null
    var titleAnimationEnabled = true
    var descPreDrawDisabled = false
    var buttonAnimationEnabled = false
    var buttonProgress = 0
    var requestKey: String? = null
    var adSource = 0
    var nativeAdObject: AdBaseView? = null
    var adType = 5
    var placeholderResId = 0
    var mediaView: View? = null
    var mainImageView: ImageView? = null
    var mainImageUrl: String? = null
    var bannerView: View? = null
    var clickableView: View? = null
    /**
     * Views whose taps go to actionListener once bringToFront(null) hooks them; null entries are
     * skipped.
     */
    val clickableViews = ArrayList<View?>()
    val extraViews = ArrayList<View>()
    /**
     * Choices views added for the current ad; reset detaches them from their parents.
     */
    val adChoicesViews = ArrayList<View>()
    /**
     * Set while the mark and choices views are raised, so a nested call made during the raise
     * returns at once.
     */
    private var raising = false

    private val touchHook = View.OnTouchListener { v, e ->
        if (e.action == MotionEvent.ACTION_UP) actionListener?.onAction(v, true)
        false // the view's own click handling still runs
    }

    /** Empties every view of the previous ad. */
    fun reset() {
        // Choices views leave whatever parent holds them; the container itself stays.
        for (v in adChoicesViews) (v.parent as? ViewGroup)?.removeView(v)
        adChoicesViews.clear()
        for (v in clickableViews) v?.setOnTouchListener(null)
        clickableViews.clear()
        bannerView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        // The main image and media view are removed from contentView only, unlike the banner and
        // choices views, which leave any parent.
        mainImageView?.let { contentView?.removeView(it) }
        mediaView?.let { contentView?.removeView(it) }
        setText(titleView, null)
        setText(descView, null)
        iconView?.setImageDrawable(null)
        // The mark, custom content and loading view go back to visible; loadImage hides the
        // loading view again once a main image arrives.
        adMarkView?.visibility = View.VISIBLE
        customContent?.visibility = View.VISIBLE
        loadingView?.visibility = View.VISIBLE
        // References to the old ad and its views are dropped so the next bind starts empty.
        nativeAdObject = null
        requestKey = null
        mediaView = null
        mainImageView = null
        mainImageUrl = null
        bannerView = null
        clickableView = null
        buttonAnimationEnabled = false
    }

    /** An empty description takes no room. */
    fun refreshLayout() {
        // Example: an empty or null description becomes GONE, and any text makes it VISIBLE; the
        // container is then laid out again.
        descView?.visibility = if (descView?.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        adContainer.requestLayout()
    }

    /**
     * Loads [url] into [view] (a [maxSize] other than Int.MIN_VALUE limits its size); the main
     * image hides the loading view once it has arrived.
     */
    fun loadImage(url: String?, view: ImageView, scaleType: ImageView.ScaleType?, isMain: Boolean,
                  placeholder: Int, maxSize: Int) {
        // A null or empty URL leaves both the view and the loading view as they are.
        if (url.isNullOrEmpty()) return
        view.scaleType = scaleType ?: ImageView.ScaleType.FIT_CENTER
        var request = ImageLoader.builder().with(view.context).load(url)
        if (placeholder != 0) request = request.placeholder(placeholder)
        // Int.MIN_VALUE means no size limit, and a placeholder of 0 means none.
        if (maxSize != Int.MIN_VALUE) request = request.override(maxSize)
        // Attaches the placeholder and size set above to the request.
        request.disallowHardwareConfig().listener(object : ImageLoader.ImageCallback<Drawable>() {
            override fun onResourceReady(resource: Drawable): Boolean {
                // Only the main image hides the loading view; icons do not.
                if (isMain) loadingView?.visibility = View.GONE
                // The view's background is cleared once the image is in.
                view.background = null
                return false
            }
        }).into(view)
    }

    /**
     * Keeps the ad mark and choices views above [child]; null (after a bind) also starts
     * reporting taps on the clickable views.
     */
    fun bringToFront(child: View?) {
        // Raising the mark or choices view itself, or a nested call, does nothing. Any other
        // child, or null, puts choices and then the mark on top, so the mark ends up topmost.
        if (raising || child === adMarkView || child === choicesContainer) return
        raising = true
        choicesContainer?.bringToFront()
        adMarkView?.bringToFront()
        raising = false
        if (child == null) for (v in clickableViews) v?.setOnTouchListener(touchHook)
    }

    /**
     * Hides the container, then reports click = false with the container as the view.
     */
    fun dismiss() {
        adContainer.visibility = View.GONE
        actionListener?.onAction(adContainer, false)
    }

    fun pause() {
        // Cancels only the title, description and button animations that the pre-draw listeners
        // start.
        for (v in listOf(titleView, descView, downloadButton)) v?.animate()?.cancel()
    }

    /** Runs [start] on the first frame drawn after binding, once. */
    abstract class OnceListener(private val vto: ViewTreeObserver, private val view: View) :
            ViewTreeObserver.OnPreDrawListener {
        /**
         * The listener is removed before start() runs, so it fires once. A dead observer is
         * swapped for the view's current one, because removing from a dead observer throws.
         * Returning true lets the frame draw.
         */
        override fun onPreDraw(): Boolean {
            (if (vto.isAlive) vto else view.viewTreeObserver).removeOnPreDrawListener(this)
            start()
            return true
        }

        abstract fun start()
    }

    /** The title fades and slides in. */
    class TitlePreDrawListener(private val holder: AdViewHolder, vto: ViewTreeObserver) :
            OnceListener(vto, holder.adContainer) {
        /**
         * Example: a 200 px wide title starts transparent and 50 px to the right, then reaches its
         * place and full opacity in 400 ms.
         */
        override fun start() {
            val v = holder.titleView ?: return
            v.alpha = 0f
            v.translationX = v.width / 4f
            v.animate().alpha(1f).translationX(0f).setDuration(400).start()
        }
    }

    /** The description fades in after the title. */
    class DescPreDrawListener(private val holder: AdViewHolder, vto: ViewTreeObserver) :
            OnceListener(vto, holder.adContainer) {
        /**
         * A 200 ms delay plus 400 ms, so the description ends 600 ms after start and 200 ms after
         * the title.
         */
        override fun start() {
            val v = holder.descView ?: return
            v.alpha = 0f
            v.animate().alpha(1f).setStartDelay(200).setDuration(400).start()
        }
    }

    /** The download button grows from [progress] percent of its width to full size. */
    class ButtonPreDrawListener(private val holder: AdViewHolder, vto: ViewTreeObserver,
                                private val progress: Int) : OnceListener(vto, holder.adContainer) {
        /**
         * Example: progress 40 starts the button at 0.4 of its width and scales it to full size in
         * 600 ms, about the view's pivot (its centre by default).
         */
        override fun start() {
            val v = holder.downloadButton ?: return
            v.scaleX = progress / 100f
            v.animate().scaleX(1f).setDuration(600).start()
        }
    }

    companion object {
        @JvmStatic
        fun setText(view: TextView?, text: String?) {
            // Null becomes empty text, so the old ad's text is cleared.
            view?.text = text ?: ""
        }
    }
}
