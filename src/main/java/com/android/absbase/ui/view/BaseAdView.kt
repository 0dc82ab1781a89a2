/*
 * Binds a cached ad object into a layout-defined ad view and handles its touch and attach
 * behavior. After inflation the view gathers its child views into an AdViewHolder. Callers then
 * pass an Intent to bindAd through adViewInterface, which looks the ad up in AdCache by the extra
 * key_1, resets the holder, fills in text, images, a media view or a banner depending on the ad's
 * class, and registers the clickable views with the ad. A successful bind with adType 4 installs a
 * gesture detector so that a rightward fling dismisses the ad. On attach to a window, the holder's
 * title, description and button pre-draw listeners are added when the bind set the matching flags.
 */
package com.android.absbase.ui.view

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.all.`in`.one.R
import com.android.absbase.AppContext
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.DisplayUtils
import com.ads.cache.AdCache
import com.ads.cache.AdLoader3
import com.ads.core.cache.source.AdBaseView
import com.ads.core.cache.source.BannerAdSource
import com.ads.core.cache.source.NativeAdSource
import com.ads.core.cache.source.SimpleAdSource
import com.ads.cache.sdk.base.admob.AdmobNativeAd
import com.ads.cache.sdk.base.admob.UnifiedAdInflater
import com.ads.core.cache.source.ViewAdSource
import com.ads.core.cache.source.WrappedNativeAd
import com.app.core.image.loader.ImageLoader
import com.facebook.ads.AdChoicesView
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.NativeExpressAdView

/**
 * Every public operation goes through adViewActions, which reads and writes the single holder
 * created in onFinishInflate; before inflation those calls do nothing or return defaults.
 */
class BaseAdView : RelativeLayout {

  /**
   * Stays null for a view built in code without inflation, so bindAd then returns false.
   */
  private var holder: AdViewHolder? = null
  private val adViewActions = AdViewActionsImpl()
  /**
   * Set only by initGestureDetector after a successful bind; while null, onInterceptTouchEvent
   * uses the default RelativeLayout behavior.
   */
  private var gestureDetector: GestureDetector? = null

  val adViewInterface: AdViewActions
    get() = adViewActions

  constructor(context: Context) : super(context)

  /**
   * @suppress
   */
  constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

  /**
   * @suppress
   */
  constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle)

  /**
   * @suppress
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int, defStyle2: Int) : super(context, attributeSet, defStyle, defStyle2)

  /**
   * @suppress
   */
  override fun onFinishInflate() {
    // Super runs first so the children exist before the findViewById lookups below.
    super.onFinishInflate()

    // Each inflate creates a fresh holder, replacing any earlier one and its bound state.
    val holder = AdViewHolder(this)
    this.holder = holder

    holder.loadingView = findViewById<View>(R.id.ad_iv_loding)
    // The as? casts give null when an id is missing or has another view type; bindHolder later
    // throws if the title, icon, download, mark or choices views are null.
    holder.titleView = findViewById<View>(R.id.ad_tv_title) as? TextView
    holder.descView = findViewById<View>(R.id.ad_tv_desc) as? TextView
    holder.downloadButton = findViewById<View>(R.id.ad_btn_download)
    holder.cancelButton = findViewById<View>(R.id.ad_btn_cancel)
    holder.ratingBar = findViewById<View>(R.id.ad_rb) as? RatingBar
    holder.choicesContainer = findViewById<View>(R.id.ad_fl_choices_container) as? FrameLayout
    holder.contentView = findViewById<View>(R.id.ad_content) as? ViewGroup
    holder.iconView = findViewById<View>(R.id.ad_iv_icon) as? ImageView
    holder.customContent = findViewById<View>(R.id.ad_custum_content) as? ViewGroup
    holder.adMarkView = findViewById(R.id.ad_mark)

  }

  /**
   * @suppress
   */
  override fun bringChildToFront(child: View?) {
    // Super is only called for a real child, but the holder is always told, even with null;
    // bindHolder also calls holder.bringToFront(null) itself.
    if (child != null) {
      super.bringChildToFront(child)
    }
    holder?.bringToFront(child)
  }

  /**
   * @suppress
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    holder?.let {
      // Listeners go on the container's ViewTreeObserver so they run before its next draw, and
      // only for views that are currently visible.
      if (it.titleAnimationEnabled) {
        it.titleView?.takeIf { it.visibility == View.VISIBLE }?.run {
          it.adContainer.viewTreeObserver?.addOnPreDrawListener(
              AdViewHolder.TitlePreDrawListener(it, it.adContainer.viewTreeObserver))
        }
        // The description listener can be turned off on its own while the title listener stays on.
        if (!it.descPreDrawDisabled) {
          it.descView?.takeIf { it.visibility == View.VISIBLE }?.run {
            it.adContainer.viewTreeObserver?.addOnPreDrawListener(
                AdViewHolder.DescPreDrawListener(it, it.adContainer.viewTreeObserver))
          }
        }
      }
      if (it.buttonAnimationEnabled) {
        var progress = it.buttonProgress;
        // The button listener is only set up when a cancel button exists, and that button is
        // hidden first.
        if (it.cancelButton != null) {
          it.cancelButton?.visibility = View.GONE
          it.downloadButton?.run {
            // Progress is clamped to 0..100, so 130 becomes 100 and -5 becomes 0; a result of 0
            // returns from onAttachedToWindow without adding a listener.
            progress = progress.coerceAtLeast(0).coerceAtMost(100)
            if (progress == 0) return
            val vto = it.adContainer.viewTreeObserver
            if (vto != null) {
              vto.addOnPreDrawListener(AdViewHolder.ButtonPreDrawListener(it, vto, progress))
            }
          }
        }
      }
    }
  }

  /**
   * @suppress
   */
  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    return super.dispatchTouchEvent(ev)
  }

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    // When a detector exists it sees every intercepted event, and its onTouchEvent result decides
    // whether this view takes the gesture from its children.
    return gestureDetector?.let { it.onTouchEvent(ev) } ?: super.onInterceptTouchEvent(ev)
  }

  fun setOnActionListener(listener: AdViewHolder.OnActionListener) {
    // The listener is kept on the holder, so a call before inflation is dropped.
    holder?.actionListener = listener
  }

  /**
   * Only onFling acts; the other callbacks report the event as not handled.
   */
  private class SwipeGestureListener internal constructor(private val view: BaseAdView, private val minDistance: Int) : GestureDetector.OnGestureListener {

    private val minVelocity = 0.0f

    override fun onDown(event: MotionEvent): Boolean {
      return false
    }

    override fun onShowPress(event: MotionEvent) {

    }

    override fun onSingleTapUp(event: MotionEvent): Boolean {
      return false
    }

    override fun onScroll(start: MotionEvent, end: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
      return false
    }

    override fun onLongPress(event: MotionEvent) {

    }

    override fun onFling(start: MotionEvent, end: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
      // Only a left-to-right fling counts: with a 1080 px screen, minDistance is 270, so a fling
      // from x=100 to x=400 (300 px) dismisses and one to x=300 does not.
      if (end.x - start.x > minDistance) {
        if (Math.abs(velocityX) > minVelocity) {
          view.adViewInterface.dismiss()
        }
      }
      // Returns false even after dismissing, so the event is not reported as consumed.
      return false
    }

  }

  private inner class AdViewActionsImpl : AdViewActions {
    override fun bindAd(intent: Intent): Boolean {
      // Without a holder the bind fails without reading the intent.
      val bound = if (holder != null) bindHolder(intent) else null
      // 绑定成功后初始化滑动手势
      if (bound == true) {
        // The swipe detector is only considered after a bind that returned true.
        initGestureDetector(this@BaseAdView)
        return true
      }
      return false
    }

    private fun bindHolder(intent: Intent): Boolean {
      // The required views are checked first; a missing one throws instead of making the bind
      // return false.
      if (holder?.titleView == null) {
        throw RuntimeException("atv is null...")
      }

      if (holder?.iconView == null) {
        throw RuntimeException("aiiv is null...")
      }

      if (holder?.downloadButton == null) {
        throw RuntimeException("aav is null...")
      }

      if (holder?.adMarkView == null) {
        throw RuntimeException("amiv is null...")
      }

      if (holder?.choicesContainer == null) {
        throw RuntimeException("accfl is null...")
      }

      //1.缓存key
      val key = intent.getStringExtra("key_1")

      //2.从缓存中获取对象
      val cache = AdCache.getInstance()
      val adSource = cache.get(key)
      // An AdLoader3 from the cache is unwrapped to its ad; any other object is used as is.
      val ad = if (adSource is AdLoader3) adSource.ad else adSource
      if (null == ad) return false

      //3.检查是否是缓存中的新对象
      run {
        // Binding the same AdBaseView object again returns true without resetting, so views
        // already filled are kept.
        if (holder?.nativeAdObject != null && ad === holder?.nativeAdObject) {
          return true
        }
      }

      //4.强制重置
      holder?.reset()

      //5.生成容器上下文
      var context = holder?.adContainer?.context
      // Falls back to the application context when the holder has no container or the container
      // has no context.
      context = context ?: AppContext.getContext()

      //6.记录对象
      holder?.requestKey = key

      holder?.adSource = AdCache.resolveType(ad)

      // Only AdBaseView ads are recorded here; for others the field stays null, so the same-object
      // check in step 3 never matches them.
      holder?.nativeAdObject = ad as? AdBaseView

      // adType defaults to 5 and 0 is mapped to 5; with adSource 12 the button flag is set and
      // adType is kept, otherwise adType 3 becomes 5, so 3 survives only for adSource 12.
      holder?.adType = intent.getIntExtra("key_5", 5)
      if (holder?.adType == 0) holder?.adType = 5
      if (holder?.adSource == 12) {
        holder?.buttonAnimationEnabled = true
      } else if (holder?.adType == 3) {
        holder?.adType = 5
      }

      holder?.buttonProgress = intent.getIntExtra("key_6", 0)
      holder?.titleAnimationEnabled = intent.getBooleanExtra("key_9", true)
      // When key_12 is absent the placeholder from an earlier bind is kept.
      holder?.placeholderResId = intent.getIntExtra("key_12", holder?.placeholderResId ?: 0)

      val imageHeightEnabled = intent.getBooleanExtra("key_7", false)
      val screenwidth = DisplayUtils.getScreenWidth()
      // Default height cap is 65% of screen width, e.g. 1080 px gives 702.
      val maxHeight = intent.getIntExtra("key_8", (screenwidth * .65).toInt())

      // 7.加载不同数据源的数据
      val adContainer = holder!!.adContainer
      // Native ads fill the holder's own views; banner ads are added whole to the container below.
      if (ad is NativeAdSource || ad is NativeAd) {
        //处理加载各种数据源数据的数据

        var extras = intent.extras
        // A missing extras bundle becomes Bundle.EMPTY so every read below falls back to its
        // default.
        if (extras == null) {
          extras = Bundle.EMPTY
        }

        val mainImageUrl = extras!!.getString("bundle_key_1", "")
        val iconUrl = extras.getString("bundle_key_2", "")
        val rating = extras.getFloat("bundle_key_3", 0f)
        val action = extras.getString("bundle_key_4", "Download")
        val description = extras.getString("bundle_key_5", "")
        val title = extras.getString("bundle_key_6", "")

        if (holder?.contentView != null) {

          if (holder?.loadingView != null) {
            // The loading view is stretched to fill its parent and shows the placeholder until an
            // image is set.
            val lp = holder!!.loadingView!!.layoutParams
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            holder!!.loadingView!!.setBackgroundResource(holder!!.placeholderResId)
            if (holder!!.loadingView is ImageView) {
              (holder!!.loadingView as ImageView).setImageBitmap(null)
            }
          }

          val contentViewLayoutParams: ViewGroup.LayoutParams

          val tempRootView = holder?.contentView
          // Layout params match the content view's class so the child is centered: gravity for
          // LinearLayout and FrameLayout, CENTER_IN_PARENT for RelativeLayout, plain wrap-content
          // otherwise.
          if (tempRootView is LinearLayout) {
            contentViewLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            contentViewLayoutParams.gravity = Gravity.CENTER
          } else if (tempRootView is RelativeLayout) {
            contentViewLayoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            contentViewLayoutParams.addRule(CENTER_IN_PARENT)
          } else if (tempRootView is FrameLayout) {
            contentViewLayoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            contentViewLayoutParams.gravity = Gravity.CENTER
          } else {
            contentViewLayoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
          }

          if (ad is NativeAdSource) {
            holder?.mediaView = ad.getMediaView()

            if (holder?.mediaView != null) {

              // A view can have only one parent, so the media view is detached first; addView
              // would throw otherwise.
              val parentMediaViewGroup = holder!!.mediaView!!.parent
              if (parentMediaViewGroup is ViewGroup) {
                parentMediaViewGroup.removeView(holder!!.mediaView)
              }

              holder!!.contentView?.removeAllViews()
              if (holder!!.loadingView != null) {
                holder!!.loadingView!!.visibility = View.GONE
              }

              val minHeight = holder!!.contentView?.minimumHeight ?: 0
              val lp = contentViewLayoutParams
              // With imageHeightEnabled, minHeight 800 and maxHeight 702 the height is 702;
              // minHeight 500 gives 500; minHeight 0 leaves wrap content.
              if (imageHeightEnabled && minHeight > maxHeight) {
                lp.height = maxHeight
              } else if (minHeight != 0) {
                lp.height = minHeight
              }

              holder!!.contentView?.addView(holder!!.mediaView, lp)
            }
          }

          // With no media view (not a NativeAdSource, or it returned null) a new ImageView is
          // built to show the main image.
          if (holder!!.mediaView == null) {
            holder!!.mainImageView = ImageView(context)
            holder?.mainImageUrl = mainImageUrl
            holder!!.mainImageView!!.apply {
              scaleType = ImageView.ScaleType.FIT_CENTER
              adjustViewBounds = true
              maxWidth = screenwidth
              if (imageHeightEnabled) {
                this.maxHeight = maxHeight
              }
              // A drawable supplied by the ad is used directly and hides the loading view;
              // otherwise the image is loaded from mainImageUrl through holder.loadImage.
              val imageDrawable = if (ad is NativeAdSource) ad.getImage() else null
              if (null != imageDrawable) {
                setImageDrawable(imageDrawable)
                if (holder!!.loadingView != null) {
                  holder!!.loadingView!!.visibility = View.GONE
                }
              } else {
                holder?.loadImage(mainImageUrl, this, scaleType, true, 0, if (imageHeightEnabled) screenwidth else Integer.MIN_VALUE)
              }
            }
            holder!!.contentView?.removeAllViews()
            holder!!.contentView?.addView(holder!!.mainImageView, contentViewLayoutParams)
          }

        }

        holder!!.iconView?.let {
          // The icon starts with the placeholder as background; a drawable from the ad clears that
          // background, otherwise it is loaded from iconUrl.
          it.setBackgroundResource(holder!!.placeholderResId)
          it.setImageBitmap(null)
          val iconDrawable = if (ad is NativeAdSource) ad.getIcon() else null
          if (null != iconDrawable) {
            it.background = null
            it.setImageDrawable(iconDrawable)
          } else {
            holder?.loadImage(iconUrl, it, it.scaleType, false, 0, Integer.MIN_VALUE)
          }
        }

        AdViewHolder.setText(holder?.titleView, title)

        AdViewHolder.setText(holder?.descView, description)

        val actionView = holder?.downloadButton
        // The action label, "Download" by default, is only applied when it is non-empty and the
        // button is a TextView.
        if (!TextUtils.isEmpty(action) && actionView != null && actionView is TextView) {
          AdViewHolder.setText(actionView, action)
        }

        holder!!.refreshLayout()

        if (ad is NativeAdSource || ad is NativeAd) {
          // For native ads the action button is the main clickable view.
          holder!!.clickableView = actionView
          when (ad) {
            is WrappedNativeAd, is NativeAd -> {
              // A WrappedNativeAd is unwrapped; the AdChoicesView is only created when the result
              // is a NativeAd.
              var tempNativeAd: Any? = ad
              if (tempNativeAd is WrappedNativeAd) {
                val wrapped = tempNativeAd.wrapped
                tempNativeAd = if (wrapped is NativeAd) wrapped else null
              }

              if (holder!!.choicesContainer != null) {
                if (null != tempNativeAd) {
                  val adChoicesView = AdChoicesView(context, tempNativeAd as NativeAd?, true)
                  holder!!.choicesContainer?.addView(adChoicesView)
                  // Added choices views are tracked on the holder next to the container they were
                  // added to.
                  holder!!.adChoicesViews.add(adChoicesView)
                }
              }
            }
            is UnifiedAdInflater -> if (holder!!.adMarkView != null) {
              holder!!.adMarkView!!.visibility = View.GONE
            }
            is AdmobNativeAd -> if (holder!!.adMarkView != null) {
              holder!!.adMarkView!!.visibility = View.GONE
            }
            is ViewAdSource -> if (holder?.choicesContainer != null) {
              val choicesView = ad.createView(context)
              if (choicesView != null) {
                // The created view is added at 45 by 45 pixels.
                holder?.choicesContainer?.addView(choicesView, 45, 45)
                holder?.adChoicesViews?.add(choicesView)
              }

            }
          }

          // An AdBaseView registers with a copy of extraViews and the action view passed apart; a
          // NativeAd registers with extraViews plus the action view when it is non-null.
          if (ad is AdBaseView) {
            val list = ArrayList<View>()
            list.addAll(holder!!.extraViews)
            ad.registerView(adContainer, actionView, list)
          } else if (ad is NativeAd) {
            ad.registerViewForInteraction(adContainer, holder!!.extraViews + listOfNotNull(actionView))
          }

        }
      } else if (ad is SimpleAdSource) {
        // A SimpleAdSource fails the bind before any view is changed beyond the reset.
        return false
      } else if (ad is BannerAdSource) {
        if (holder?.customContent != null) {
          holder?.customContent?.visibility = View.GONE
        }
        var w = ViewGroup.LayoutParams.WRAP_CONTENT
        var h = ViewGroup.LayoutParams.WRAP_CONTENT
        val bannerView = ad.getAdView()
        holder?.bannerView = bannerView
        // The banner view is stored on the holder before the null check, so a null banner leaves
        // it null.
        if (null == bannerView) {
          return false
        }
        if (ad is AdBaseView) {
          ad.registerView(adContainer, bannerView, null)
        }
        holder!!.clickableView = bannerView
        holder!!.refreshLayout()
        // A NativeExpressAdView is sized from its AdSize in pixels; other banners use wrap
        // content.
        if (bannerView is NativeExpressAdView) {
          val adSize = bannerView.adSize
          w = adSize.getWidthInPixels(context)
          h = adSize.getHeightInPixels(context)
        }

        // Detached from any earlier parent so the addView below does not fail on a reused banner.
        val parent = bannerView.parent
        if (parent is ViewGroup) {
          parent.removeView(bannerView)
        }
        if (adContainer is RelativeLayout) {
          adContainer.gravity = Gravity.CENTER
        }
        adContainer?.addView(bannerView, w, h)

      } else {
        // Unknown ad classes throw only in debug builds; otherwise the bind fails.
        if (DebugUtils.isDebug()) {
          throw RuntimeException("Unknown class:" + ad?.javaClass?.name)
        }
        return false
      }

      // clickableViews gets the extra views, the download button, and the main clickable view only
      // when it differs, so a native action button is not added twice while a banner view is.
      if (holder!!.extraViews.size > 0) {
        holder!!.clickableViews.addAll(holder!!.extraViews)
      }
      if (holder!!.downloadButton != null) {
        holder?.clickableViews?.add(holder!!.downloadButton)
      }
      if (holder!!.clickableView != null && holder!!.clickableView !== holder!!.downloadButton) {
        holder!!.clickableViews.add(holder!!.clickableView)
      }

      // 8.显示广告
      adContainer?.visibility = View.VISIBLE
      // Shown only once every branch has succeeded; failing branches return before this.
      holder?.bringToFront(null)
      return true
    }

    override val adType: Int
      get() {
        // Before inflation the type and source getters return 0.
        return holder?.adType ?: 0
      }


    override val adSource: Int
      get() {
        return holder?.adSource ?: 0
      }

    override val mainImageView: ImageView?
      get() {
        return holder?.mainImageView
      }

    override val loadingView: View?
      get() {
        return holder?.loadingView
      }

    override val iconView: ImageView?
      get() {
        return holder?.iconView
      }

    override val titleView: TextView?
      get() {
        return holder?.titleView
      }

    override val descView: TextView?
      get() {
        return holder?.descView
      }

    override val downloadButton: View?
      get() {
        return holder?.downloadButton
      }

    override val choicesContainer: FrameLayout?
      get() {
        return holder?.choicesContainer
      }

    override val contentView: ViewGroup?
      get() {
        return holder?.contentView
      }

    override val adMarkView: View?
      get() {
        return holder?.adMarkView
      }

    override val nativeAdObject: AdBaseView?
      get() {
        return holder?.nativeAdObject
      }

    override fun dismiss() {
      holder?.dismiss()
    }

    override fun pause() {
      holder?.pause()
    }

    override fun release() {
      // Does nothing without a holder.
      val holder = holder ?: return
      val context = holder.adContainer?.context
      try {
        // Exceptions from the image calls are swallowed so reset always runs.
        holder.mainImageView?.let { if (null != context) ImageLoader.load(context, it) }
        holder.iconView?.let { if (null != context) ImageLoader.load(context, it) }
      } catch (ignored: Exception) {
      }
      holder.reset()
    }

  }

  companion object {

    private fun initGestureDetector(view: BaseAdView) {
      val holder = view.holder
      // Only adType 4 gets swipe-to-dismiss, with a minimum distance of a quarter of the screen
      // width.
      if (holder != null && holder.adType == 4) {
        val minDistance = DisplayUtils.getScreenWidth() / 4
        view.gestureDetector = GestureDetector(view.context, SwipeGestureListener(view, minDistance))
      }
    }
  }


}
