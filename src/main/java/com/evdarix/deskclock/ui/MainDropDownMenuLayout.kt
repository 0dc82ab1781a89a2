/*
 * Builds a right-aligned column of icon buttons, with optional text labels, from
 * MenuSettings.items, themes them and hosts a flow ad. onFinishInflate stacks each icon below the
 * previous one and puts its label to its start. Clicks on an icon, a label or the layout itself
 * hand any MenuItem tag to MenuSettings.onItemClick and then fade the layout out. animateOut fades
 * alpha to zero, and hideMenu then makes the layout invisible, restores its alpha and notifies
 * menuListener. setAdKey binds a FlowAdView into ad_content only while the layout is visible and
 * the ad cache reports the key available.
 */
package com.evdarix.deskclock.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPropertyAnimatorListener
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ads.cache.AdCache
import com.android.absbase.utils.DisplayUtils
import com.android.absbase.utils.ScreenUtils
import com.evdarix.deskclock.R
import com.evdarix.deskclock.ad.FlowAdRequest
import com.evdarix.deskclock.ad.FlowAdView
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.PluginManager
import com.evdarix.deskclock.plugin.ThemeResources
import com.evdarix.deskclock.ui.anim.Interpolators
import com.evdarix.deskclock.settings.MenuItem
import com.evdarix.deskclock.settings.MenuSettings
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainDropDownMenuLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs), View.OnClickListener {

    interface OnMenuListener {
        fun onMenuShown()
        fun onMenuHidden()
    }

    companion object {
        @JvmField
        var shortDuration: Long = 300

        @JvmField
        var longDuration: Long = 400

        @JvmStatic
        fun resetView(view: View?) {
            ViewCompat.setScaleX(view!!, 1f)
            ViewCompat.setScaleY(view, 1f)
            ViewCompat.setTranslationY(view, 0f)
            ViewCompat.setAlpha(view, 1f)
            ViewCompat.postInvalidateOnAnimation(view)
            view.clearAnimation()
        }

        @JvmStatic
        fun hideMenu(layout: MainDropDownMenuLayout, callback: Runnable?) {
            ViewCompat.setAlpha(layout, 1f)
            layout.visibility = View.INVISIBLE
            layout.menuListener?.onMenuHidden()
            if (callback != null) {
                callback.run()
            }
        }
    }

    /**
     * Ids of the icons added so far. The last id anchors the next icon via BELOW, and an empty
     * list marks the first icon.
     */
    private val imageViewIds = ArrayList<Int>()

    @JvmField
    val imageViews = ArrayList<ImageView>()

    /**
     * Index-aligned with imageViews, holding null for items whose labelRes is -1.
     */
    @JvmField
    val textViews = ArrayList<TextView?>()

    @JvmField
    var adKey: String? = null

    /**
     * Icon width and height in pixels, also used as the label height so each label matches its
     * icon row.
     */
    val imgW: Int = DisplayUtils.dpToPx(48f)

    val marginRight = DisplayUtils.dpToPx(20f)

    val marginTop = DisplayUtils.dpToPx(10f)

    val marginBottom = DisplayUtils.dpToPx(10f)

    val paddingTextLeft = DisplayUtils.dpToPx(30f)

    val paddingTextRight = DisplayUtils.dpToPx(20f)

    val textSizeSp = 14f

    val textColor = Color.WHITE

    @JvmField
    var adContainer: RelativeLayout? = null

    @JvmField
    var menuListener: OnMenuListener? = null

    @JvmField
    var adShown = false

    /**
     * Set once in init, before inflation finishes, and added only to the first icon's top margin.
     */
    var layoutTopMargin = 0

    /**
     * No-op base so subclasses override only the callbacks they need.
     */
    open class MenuAnimatorAdapter : ViewPropertyAnimatorListener {

        override fun onAnimationStart(view: View) {

        }

        override fun onAnimationEnd(view: View) {

        }

        override fun onAnimationCancel(view: View) {

        }
    }

    init {
        layoutTopMargin = ScreenUtils.getTopMargin(context)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        for (item in MenuSettings.items) {
            // -1 means there is no icon above; for the third item, for example, this is the second
            // item's id.
            val topViewId = if (imageViewIds.size > 0) imageViewIds[imageViewIds.size - 1] else -1
            val id = item.id

            val imageView = ImageView(context)
            imageView.setOnClickListener(this)
            imageView.tag = item
            imageView.id = item.id
            imageView.setImageResource(item.iconRes)
            imageView.setBackgroundResource(R.drawable.main_icon_background)
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            val imageParams = LayoutParams(imgW, imgW)
            if (topViewId != -1) {
                imageParams.addRule(BELOW, topViewId)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                imageParams.addRule(ALIGN_PARENT_END)
            } else {
                imageParams.addRule(ALIGN_PARENT_RIGHT)
            }
            imageParams.topMargin = marginTop
            // Only the first icon adds layoutTopMargin to its 10dp top margin. Later icons are
            // spaced by their own 10dp top margin plus the previous icon's 10dp bottom margin,
            // 20dp in all.
            if (imageViewIds.size == 0) {
                imageParams.topMargin += layoutTopMargin
            }
            imageParams.rightMargin = marginRight
            imageParams.bottomMargin = marginBottom
            addView(imageView, imageParams)
            imageViews.add(imageView)

            // A labelRes of -1 means no label, but a null is still added so textViews keeps the
            // same indexes as imageViews.
            if (item.labelRes != -1) {
                val textView = TextView(getContext())
                textView.setOnClickListener(this)
                textView.tag = item
                textView.setText(item.labelRes)
                textView.gravity = Gravity.CENTER
                textView.setPadding(paddingTextLeft, 0, paddingTextRight, 0)
                textView.setTextColor(textColor)
                textView.textSize = textSizeSp
                val textParams = LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        imgW)
                // The label shares the icon's top and height and sits at its start (left before
                // API 17), so it reads as the same row.
                textParams.addRule(ALIGN_TOP, id)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    textParams.addRule(START_OF, id)
                } else {
                    textParams.addRule(LEFT_OF, id)
                }
                addView(textView, textParams)
                textViews.add(textView)
            } else {
                textViews.add(null)
            }
            imageViewIds.add(id)
        }

        // Called after every icon and label exists so the theme reaches all of them; with no
        // current theme the default icons and white text stay.
        onApplyThemeEvent(null)
        // A tap on the layout outside the items reaches onClick with no MenuItem tag, so it only
        // closes the menu.
        setOnClickListener(this)
        adContainer = findViewById(R.id.ad_content)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onApplyThemeEvent(event: ApplyThemeEvent?) {
        val theme = PluginManager.getCurrentTheme() ?: return
        for (imageView in imageViews) {
            // Only the listed ids get a theme drawable, and only when the theme supplies one;
            // otherwise the icon keeps item.iconRes. The theme store icon takes the settings
            // drawable.
            when (imageView.id) {
                R.id.menu_item_feedback -> {
                    val drawable = ThemeResources.getDrawable(theme, theme.themeData.mainIconFeedback)
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable)
                    }
                }
                R.id.menu_item_settings -> {
                    val drawable = ThemeResources.getDrawable(theme, theme.themeData.mainIconSetting)
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable)
                    }
                }
                R.id.menu_item_close -> {

                    val drawable = ThemeResources.getDrawable(theme, theme.themeData.mainIconClose)
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable)
                    }
                }
                R.id.menu_item_night_mode -> {
                    val drawable = ThemeResources.getDrawable(theme, theme.themeData.mainIconScreenSaver)
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable)
                    }
                }
                R.id.menu_item_bedside -> {
                    val drawable = ThemeResources.getDrawable(theme, theme.themeData.mainIconBedside)
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable)
                    }
                }
                R.id.menu_item_theme_store -> {
                    val drawable = ThemeResources.getDrawable(theme, theme.themeData.mainIconSetting)
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable)
                    }
                }
            }
        }
        val textColor = theme.resolveColor(theme.themeData.textColor)
        for (textView in textViews) {
            // A resolved colour of 0 falls back to white.
            if (textColor == 0) {
                textView?.setTextColor(Color.WHITE)
            } else {
                textView?.setTextColor(textColor)
            }
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    fun animateOut() {
        // Only a visible menu animates. hideMenu runs on both end and cancel, so the layout ends
        // invisible either way.
        if (visibility == View.VISIBLE) {
            ViewCompat.animate(this).alpha(0f).setInterpolator(Interpolators.create(Interpolators.TYPE_EASE_OUT_BACK, 0))
                    .setListener(object : MenuAnimatorAdapter() {
                        override fun onAnimationEnd(view: View) {
                            hideMenu(this@MainDropDownMenuLayout, null)
                        }

                        override fun onAnimationCancel(view: View) {
                            hideMenu(this@MainDropDownMenuLayout, null)
                        }
                    }).setDuration(shortDuration).start()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
        // An icon and its label carry the same MenuItem tag, so tapping either starts the same
        // action before the menu closes.
        val tag = v.tag
        if (tag is MenuItem) {
            MenuSettings.onItemClick(this, tag)
        }
        animateOut()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
    }

    fun setOnMenuListener(listener: OnMenuListener) {
        this.menuListener = listener
    }

    fun setAdKey(adKey: String) {
        // reload only when the key changed or no ad has been shown yet
        if (TextUtils.equals(adKey, this.adKey) && adShown) {
            return
        }

        this.adKey = adKey

        val pid = this.adKey
        // adKey was just given a non-null String, so pid!! holds. When the layout is hidden,
        // ad_content is missing or the cache lacks the key, nothing loads and adShown keeps its
        // value, so a later call can still try.
        if (visibility == View.VISIBLE && adContainer != null && AdCache.getInstance().isAvailable(pid!!)) {
            adShown = true
            adContainer!!.removeAllViews()
            // The request is loaded and prepared before the view binds to it. The finished view
            // replaces any earlier ad and is also stored as the container's tag.
            val adRequest = FlowAdRequest(pid)
            adRequest.load()
            adRequest.prepare()
            val flowAdView = FlowAdView.create().apply {
                titleName?.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.toPxFloat(14f))
                setAdLayoutId(R.layout.ad_flow_small_view)
                bind(adRequest)
                setTitleLayoutVisibility(View.GONE)
                getTitleLayout()
            }
            adContainer!!.removeAllViews()
            adContainer!!.addView(flowAdView)
            adContainer!!.tag = flowAdView
        }
    }
}
