/*
 * Runs the main screen: a tab strip and a view pager of tab pages kept in step through
 * UiDataModel's current tab, plus a shared FAB and left and right buttons that act on whichever
 * page getCurrentPage returns. Tab taps and page swipes both call UiDataModel.selectTab, and the
 * model's tab listener then calls syncTabSelection to move the other control. Pager scrolling
 * drives a small FabState machine that fades the buttons out while moving and back in once
 * settled, and applyFabFlags decodes bit flags into update, pulse, morph, focus and show or hide
 * actions. Theme events repaint the background, tab icons, buttons and every page. A more button
 * opens an animated drop-down menu with a preloaded ad, and the lifecycle methods also handle
 * runtime permissions, silent-setting snackbars and a double-press back exit.
 */
package com.evdarix.deskclock

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.support.design.widget.Snackbar
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.ads.cache.AdCache
import com.ads.cache.AdListener2
import com.ads.cache.AdLoader2
import com.ads.core.cache.source.AdItem
import com.sdk.analytics.Analytics
import com.android.absbase.AppContext
import com.android.absbase.utils.DisplayUtils
import com.android.absbase.utils.ToastUtils
import com.android.permissions.compat.PermissionManager
import com.android.permissions.compat.PermissionsCompat
import com.evdarix.deskclock.data.AppState
import com.evdarix.deskclock.data.DataModel
import com.evdarix.deskclock.data.SilentSettingsListener
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.plugin.PluginManager
import com.evdarix.deskclock.plugin.PluginTheme
import com.evdarix.deskclock.plugin.clockface.ClockfaceDialog
import com.evdarix.deskclock.provider.Alarm
import com.evdarix.deskclock.settings.MenuSettings
import com.evdarix.deskclock.ui.MainBackgroundView
import com.evdarix.deskclock.ui.MainDropDownMenuLayout
import com.evdarix.deskclock.ui.anim.Interpolators
import com.evdarix.deskclock.uidata.TabListener
import com.evdarix.deskclock.uidata.UiDataModel
import com.evdarix.deskclock.uidata.UiPreferenceHelper
import com.evdarix.deskclock.widget.toast.SnackbarManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main activity for the application. Hosts fragments for four primary tabs
 * of the app: alarms, clocks, timers, and a stop watch.
 */
class DeskClock : BaseActivity(), android.view.View.OnClickListener, com.android.permissions.compat.PermissionCallbacks, com.evdarix.deskclock.FabFlagsCallback, com.evdarix.deskclock.AlarmEditing.AlarmEditListener {

    /**
     * Root content view, which is also the anchor for silent-setting snackbars and the view whose
     * message queue holds the delayed snackbar runnable.
     */
    private lateinit var anchorView: android.view.View
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    /**
     * Created in onResume and stopped and cleared in onPause, so it is null while the activity is
     * not resumed.
     */
    private var dropShadowHelper: com.evdarix.deskclock.DropShadowController? = null
    /**
     * Not private, so DeskClockMenuListener can hide it while the drop-down menu is open and show
     * it again when the menu closes.
     */
    lateinit var moreButton: android.widget.ImageView
    /**
     * The delayed snackbar post that has not run yet, kept so that a newer silent-setting change
     * can cancel it before it fires.
     */
    private var pendingSilentRunnable: java.lang.Runnable? = null
    private lateinit var dropDownMenu: com.evdarix.deskclock.ui.MainDropDownMenuLayout
    private var drawableDarkAlpha: Int = 0
    /**
     * Theme colour for unselected tab icons and labels.
     */
    private var mainToneDark: Int = 0
    private lateinit var contentView: android.view.View
    /**
     * Theme colour for the selected tab and for the side buttons' text; stays 0 until a theme is
     * applied.
     */
    private var mainTone: Int = 0
    /**
     * Set when settings return RESULT_OK; onPostResume consumes it and recreates the activity
     * once.
     */
    private var recreateOnResume: Boolean = false
    private lateinit var fab: android.widget.ImageView
    private lateinit var pagerAdapter: com.evdarix.deskclock.DeskClockPagerAdapter
    private lateinit var rightButton: android.widget.Button
    private lateinit var leftButton: android.widget.Button
    /**
     * Cache key returned by AdCache.prepareRequest for the drop-down ad; null after a failure or a
     * release.
     */
    private var adKey: String? = null

    /**
     * Fades the FAB and both side buttons out together. Its FAB and left-button parts ask the page
     * to refresh the buttons when they end, so content changes while the buttons are invisible.
     */
    private val hideFabAnimators = AnimatorSet()
    /**
     * Fades all three buttons back in together.
     */
    private val showFabAnimators = AnimatorSet()
    /**
     * Fades the FAB out and then in, and the page updates the FAB between the two halves.
     */
    private val fabPulseAnimator = AnimatorSet()
    /**
     * Fades only the side buttons out and back in, and their content is updated at the hidden
     * point.
     */
    private val fabRestoreAnimators = AnimatorSet()
    /**
     * Attached to hideFabAnimators only for scrolls whose end should bring the buttons back.
     */
    private val fabAnimatorListener = FabAnimatorListener()

    private val tabChangeListener = TabChangeListener()
    private val silentSettingListener = SilentSettingListener()
    /**
     * Tracks the pager-driven hide and show cycle; PageChangeListener makes the transitions.
     */
    private var fabState = FabState.SHOWING
    /**
     * Maps each model tab to the TabLayout tab built for it in onCreate, so updateTabIcons can
     * repaint every tab.
     */
    private var tabViewMap: MutableMap<UiDataModel.Tab, TabLayout.Tab> = java.util.HashMap()

    private val permissionHelper = PermissionManager.getHelper()

    /**
     * -1 means no back press has been recorded yet; otherwise this holds the time in milliseconds
     * of the press that showed the exit toast.
     */
    private var lastBackPressTime = -1L

    /**
     * SHOWING means the buttons are visible. HIDE_ARMED means the user began dragging, and the
     * first nonzero scroll offset will start hiding. HIDING means a hide has started or finished,
     * and the buttons wait to be shown again when the pager settles.
     */
    private enum class FabState {
        SHOWING,
        HIDE_ARMED,
        HIDING
    }

    /**==========================================================================================
     * [android.app.Activity]
     *===========================================================================================*/

    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so that later getIntent calls return it instead of the one that
        // first started the activity.
        setIntent(intent)
    }

    /**
     * Invoked during initialization of the Activity and after restart.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.evdarix.deskclock.R.layout.desk_clock)
        contentView = findViewById(com.evdarix.deskclock.R.id.content)
        anchorView = contentView
        PluginManager.register(this)

        // Content draws under the system bars. The action bar is instead pushed down by the status
        // bar height, and the status bar is made transparent so the themed background shows behind
        // it.
        contentView.fitsSystemWindows = false
        val actionBarLayoutView = findViewById<android.view.View>(com.evdarix.deskclock.R.id.action_bar_layout)
        val actionBarLayoutLayoutParams = actionBarLayoutView.layoutParams
        if (actionBarLayoutLayoutParams is android.view.ViewGroup.MarginLayoutParams) {
            val statusBarHeight = DisplayUtils.getStatusBarHeight(this)
            actionBarLayoutLayoutParams.topMargin = statusBarHeight
        }
        StatusBarStyler(this).statusBar()?.makeTransparent()

        moreButton = findViewById(com.evdarix.deskclock.R.id.iv_more)
        moreButton.setOnClickListener(this)

        // Create tabs for alarms, world clock, timers and stopwatch
        tabLayout = findViewById(com.evdarix.deskclock.R.id.tabs)
        UiDataModel.getInstance()
        Threads.checkMainThread()
        // One TabLayout tab is built per model tab, in the order given by
        // UiPreferenceHelper.getTab(i).
        val count = UiDataModel.getInstance().tabs.size
        val showLabel = resources.getBoolean(com.evdarix.deskclock.R.bool.showTabLabel)
        val horizontalTabs = resources.getBoolean(com.evdarix.deskclock.R.bool.showTabHorizontally)
        for (i in 0 until count) {
            UiDataModel.getInstance()
            Threads.checkMainThread()
            val tab = UiPreferenceHelper.getTab(i)
            val labelResId = tab.labelResId

            val newTab = tabLayout.newTab()
            // The tag carries the model tab: onTabSelected casts it back, and syncTabSelection
            // compares it by identity with the model's current tab.
            newTab.setTag(tab)
            // setCustomView returns the same TabLayout.Tab, so newTab, view and labeledTab all
            // name one object; the check throws if that tab has no parent TabLayout.
            val view = newTab.setCustomView(com.evdarix.deskclock.R.layout.tab_item)
            if (view.parent == null) {
                throw IllegalArgumentException("Tab not attached to a TabLayout")
            }
            val labeledTab = view.setContentDescription(view.parent!!.resources.getText(labelResId))
            // A theme-supplied drawable, when present, takes precedence over the built-in icon
            // resource.
            val drawable = tab.drawable
            if (drawable != null) {
                labeledTab.setIcon(drawable)
            } else {
                labeledTab.setIcon(tab.iconResId)
            }
            // Labels appear only when the showTabLabel resource is true, and the label TextView
            // then takes the TabLayout's text colour list so its colour follows the selection
            // state.
            if (showLabel) {
                if (labeledTab.parent == null) {
                    throw IllegalArgumentException("Tab not attached to a TabLayout")
                }
                labeledTab.setText(labeledTab.parent!!.resources.getText(labelResId))
                val textView = labeledTab.customView!!.findViewById<android.widget.TextView>(android.R.id.text1)
                textView.setTextColor(tabLayout.tabTextColors)
            }
            tabLayout.addTab(labeledTab)
            // Recorded so that theme changes and selection changes can repaint this tab later.
            tabViewMap[tab] = labeledTab
        }

        fab = findViewById(com.evdarix.deskclock.R.id.fab)
        leftButton = findViewById(com.evdarix.deskclock.R.id.left_button)
        rightButton = findViewById(com.evdarix.deskclock.R.id.right_button)

        // Configure the FAB and left and right buttons
        fab.setOnClickListener { getCurrentPage().onButtonClick(fab) }

        // Like the FAB, both side buttons forward to whichever page is current at click time, not
        // to the page that was current when the listener was set.
        leftButton.setOnClickListener { getCurrentPage().onButtonClick(leftButton) }

        rightButton.setOnClickListener { getCurrentPage().onRightButtonClick() }

        // Build button animators
        val animDuration = com.evdarix.deskclock.uidata.UiDataModel.getInstance().getAnimDuration()
        val hideFabXAnimator = com.evdarix.deskclock.ViewAnimators.alpha(fab, floatArrayOf(1f, 0f))
        val showFabXAnimator = com.evdarix.deskclock.ViewAnimators.alpha(fab, floatArrayOf(0f, 1f))
        val hideLeftButtonXAnimator = com.evdarix.deskclock.ViewAnimators.alpha(leftButton, floatArrayOf(1f, 0f))
        val hideRightButtonXAnimator = com.evdarix.deskclock.ViewAnimators.alpha(rightButton, floatArrayOf(1f, 0f))
        val showLeftButtonXAnimator = com.evdarix.deskclock.ViewAnimators.alpha(leftButton, floatArrayOf(0f, 1f))
        val showRightButtonXAnimator = com.evdarix.deskclock.ViewAnimators.alpha(rightButton, floatArrayOf(0f, 1f))
        hideFabXAnimator.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: android.animation.Animator) {
                // Lets the page change the FAB's icon while it is fully transparent, before a show
                // animation fades it back in.
                getCurrentPage().onUpdateFab(fab)
            }
        })
        hideLeftButtonXAnimator.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: android.animation.Animator) {
                getCurrentPage().onUpdateFabButtons(leftButton, rightButton)
            }
        })
        // The hide and show sets each play their three fades at once, using the model's animation
        // duration.
        hideFabAnimators.setDuration(animDuration).play(hideFabXAnimator).with(hideLeftButtonXAnimator)
                .with(hideRightButtonXAnimator)
        showFabAnimators.setDuration(animDuration).play(showFabXAnimator).with(showLeftButtonXAnimator)
                .with(showRightButtonXAnimator)
        // The pulse reuses the FAB fade animators, playing the hide first and the show after it.
        fabPulseAnimator.setDuration(animDuration).play(showFabXAnimator).after(hideFabXAnimator)
        // The restore set hides both side buttons first and then shows them; the left button's end
        // listener updates them in between.
        fabRestoreAnimators.setDuration(animDuration).play(showLeftButtonXAnimator).with(showRightButtonXAnimator)
                .after(hideLeftButtonXAnimator).after(hideRightButtonXAnimator)

        pagerAdapter = DeskClockPagerAdapter(this)
        viewPager = findViewById(com.evdarix.deskclock.R.id.desk_clock_pager)
        // Keeps up to three pages alive on each side of the current one, so with four tabs every
        // page stays created.
        viewPager.offscreenPageLimit = 3
        viewPager.setAccessibilityDelegate(null)
        // Swipes select the model tab in onPageSelected, and tab taps do so in onTabSelected
        // below; both paths end in the model's tab listener.
        viewPager.addOnPageChangeListener(PageChangeListener())
        viewPager.adapter = pagerAdapter

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                com.evdarix.deskclock.uidata.UiDataModel.getInstance().selectTab(tab.tag as UiDataModel.Tab)
                // Passing false reuses each tab's current icon and only recolours it for the new
                // selection.
                updateTabIcons(false)
                // A non-empty pending prompt is cleared before its Prompt is shown with forceShow,
                // so the same stored prompt does not trigger again.
                val pendingPrompt = AppState.getPendingPrompt()
                if (!TextUtils.isEmpty(pendingPrompt)) {
                    AppState.setPendingPrompt("")
                    val prompt = com.evdarix.deskclock.PromptDialogs.Prompt()
                    prompt.forceShow = true
                    prompt.show(this@DeskClock)
                }
            }
        })

        // Model tab changes from any source come back through TabChangeListener; the listener is
        // removed in onDestroy.
        UiDataModel.getInstance().addTabListener(tabChangeListener)

        // Applies the current theme without a reveal animation, because a null event selects the
        // direct background path in onApplyThemeEvent.
        onApplyThemeEvent(null)

        dropDownMenu = findViewById<com.evdarix.deskclock.ui.MainDropDownMenuLayout>(com.evdarix.deskclock.R.id.dropdown_menu)
        dropDownMenu.setOnMenuListener(DeskClockMenuListener(this))
        // Starts the drop-down ad request early so that an ad may be ready when the menu first
        // opens.
        loadDropDownAd()

        // The clockface dialog is shown only once, as recorded in AppState, and never while the
        // activity is finishing.
        if (!isFinishing) {
            if (!AppState.isClockfaceDialogShown()) {
                val dialog = ClockfaceDialog()
                dialog.show(fragmentManager, ClockfaceDialog.getTag())
                AppState.markClockfaceDialogShown()
            }
        }

        // Requests write-storage and read-calendar access if any of them is missing, passing this
        // activity as the callbacks.
        if (!permissionHelper.hasPermissions(this, requiredPermissions)) {
            permissionHelper.requestPermissions(this, getString(com.evdarix.deskclock.R.string.permission_ration_tips), requiredPermissions)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the permission helper, which was given this activity as its
        // PermissionCallbacks.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // If a permission was permanently refused, a dialog is offered. Otherwise a toast explains
        // the refusal and the activity closes.
        if (permissionHelper.somePermissionPermanentlyDenied(this, requiredPermissions)) {
            showPermissionDeniedDialog()
        } else {
            ToastUtils.show(getString(com.evdarix.deskclock.R.string.permission_deny_tips))
            finish()
        }
    }

    private fun showPermissionDeniedDialog() {
        // The first listener dismisses the dialog, shows the deny toast and finishes the activity;
        // the second listener does nothing.
        permissionHelper.showDialog(this, "", "", "", "", DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            ToastUtils.show(getString(com.evdarix.deskclock.R.string.permission_deny_tips))
            finish()
        }, DialogInterface.OnClickListener { dialog, which ->

        })
    }

    /**
     * The action bar overlays the content, and onCreate offsets its layout by the status bar
     * height to make room.
     */
    override fun isActionBarOverlay(): Boolean {
        return true
    }

    /**
     * The event bus calls this on the main thread when a theme is applied, and onCreate calls it
     * directly with null. Nothing happens when PluginManager has no current theme.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onApplyThemeEvent(event: ApplyThemeEvent?) {
        PluginManager.currentTheme?.let { theme ->
            drawableDarkAlpha = theme.themeData.drawableDarkAlpha
            mainTone = theme.getColorOrDefault(theme.themeData.mainTone)
            mainToneDark = theme.getColorOrDefault(theme.themeData.mainToneDark)
            val mainBg = PluginTheme.getDrawable(theme, theme.themeData.mainBg)
            val mainBgView = findViewById<com.evdarix.deskclock.ui.MainBackgroundView>(com.evdarix.deskclock.R.id.main_bg_view)
            if (mainBgView != null) {
                // Without an event, the background is set directly. With an event, a new non-null
                // background is revealed instead, and a null background leaves the old one in
                // place.
                if (event == null) {
                    mainBgView.setAlarmBackground(mainBg)
                } else if (mainBg != null) {
                    // Reveal the new background from the view's center outwards
                    mainBgView.revealAnimator?.cancel()
                    mainBgView.nextBackground = mainBg
                    // The bounds are centred on the origin, so a 200 by 100 drawable gets the
                    // bounds (-100, -50, 100, 50).
                    val halfWidth = mainBg.intrinsicWidth / 2
                    val halfHeight = mainBg.intrinsicHeight / 2
                    mainBg.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight)
                    // The radius is the distance from the view's centre point to its farthest
                    // corner, so the reveal covers the whole view. For example, width 1000 with
                    // centerX 300 gives maxX 700, and height 2000 with centerY 1000 gives maxY
                    // 1000, so the radius is sqrt(490000 + 1000000), about 1220.7.
                    val maxX = Math.max(mainBgView.centerX, mainBgView.measuredWidth - mainBgView.centerX)
                    val maxY = Math.max(mainBgView.centerY, mainBgView.measuredHeight - mainBgView.centerY)
                    mainBgView.revealRadius = Math.sqrt((maxX * maxX + maxY * maxY).toDouble()).toFloat()
                    // Animates a fraction from 0 to 1, which RevealUpdateListener applies to the
                    // view; it starts after 100 ms and lasts 300 ms.
                    val revealAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
                    mainBgView.revealAnimator = revealAnimator
                    revealAnimator.addUpdateListener(MainBackgroundView.RevealUpdateListener(mainBgView))
                    revealAnimator.duration = 300L
                    revealAnimator.startDelay = 100L
                    revealAnimator.interpolator = Interpolators.getDefaultInterpolator()
                    revealAnimator.start()
                }
            }
            val mainBgLight = PluginTheme.getDrawable(theme, theme.themeData.mainBgLight)
            val mainBgLightView = findViewById<android.view.View>(com.evdarix.deskclock.R.id.main_bg_light_view)
            mainBgLightView?.apply {
                setBackground(mainBgLight)
            }
            // Falls back to the built-in more icon when the theme supplies none.
            var moreDrawable = PluginTheme.getDrawable(theme, theme.themeData.mainIconMore)
            moreDrawable?.let {
                moreButton.setImageDrawable(it)
            } ?: moreButton.setImageResource(com.evdarix.deskclock.R.drawable.t_main_icon_more)

            UiDataModel.getInstance()
            // Refreshes the model's tab data, and updateTabIcons(true) then reloads each tab's
            // icon from it.
            UiDataModel.refresh()
            updateTabIcons(true)

            // These guards are needed because onCreate calls this method before dropDownMenu is
            // assigned.
            if (::dropDownMenu.isInitialized) {
                dropDownMenu.onApplyThemeEvent(event)
            }

            if (::fab.isInitialized) {
                val bottomBg = PluginTheme.getDrawable(theme, theme.themeData.mainBottomBg)
                bottomBg?.let { fab.setBackground(it) }
            }
            if (::leftButton.isInitialized) {
                leftButton.setTextColor(mainTone)
            }
            if (::rightButton.isInitialized) {
                rightButton.setTextColor(mainTone)
            }

            // Every page repaints for the theme, not only the visible one, and the current page
            // then refreshes the FAB.
            for (i in 0 until pagerAdapter.count) {
                pagerAdapter.getPage(i).onApplyThemeEvent(event)
            }
            getCurrentPage().onUpdateFab(fab)
        }
    }

    /**
     * Recolours every tab: the selected tab's icon and label use mainTone and the others use
     * mainToneDark, with SRC_IN so the icon keeps its shape but takes the new colour. With
     * activateNew the icon is first reloaded from the model tab. Without it, the existing icon is
     * tinted, and a tab that has no icon gets its resource icon but no tint in this pass.
     */
    private fun updateTabIcons(activateNew: Boolean) {
        tabViewMap.entries.forEach { entry ->
            val tabView = entry.value
            val enableTab = tabView.isSelected
            var drawable: Drawable? = null
            if (activateNew) {
                drawable = entry.key.drawable
                if (drawable != null) {
                    tabView.setIcon(drawable)
                } else {
                    tabView.setIcon(entry.key.iconResId)
                }
            } else {
                drawable = tabView.icon
                if (drawable == null) {
                    tabView.setIcon(entry.key.iconResId)
                }
            }
            drawable?.apply {
                if (enableTab) {
                    setColorFilter(mainTone, PorterDuff.Mode.SRC_IN)
                } else {
                    setColorFilter(mainToneDark, PorterDuff.Mode.SRC_IN)
                }
            }
            val textView = tabView.customView!!.findViewById<android.widget.TextView>(android.R.id.text1)
            // A white main tone keeps the TabLayout's own text colour list instead of the theme
            // colours.
            if (mainTone != Color.WHITE) {
                if (enableTab) {
                    textView.setTextColor(mainTone)
                } else {
                    textView.setTextColor(mainToneDark)
                }
            } else {
                textView.setTextColor(tabLayout.getTabTextColors())
            }
        }
    }

    override fun onStart() {
        super.onStart()

        val model = DataModel.getInstance()
        Threads.checkMainThread()
        // The silent-setting listener is registered only while the activity is started, and onStop
        // removes it.
        model.silentSettingsModel.listeners.add(silentSettingListener)
        DataModel.getInstance().setActive(true)

        // Prompt.show is called on each start except the first start after the recreate in
        // onPostResume; that start finds the flag cleared and sets it back.
        if (firstStartPending) {
            val prompt = PromptDialogs.Prompt()
            prompt.show(this)
        } else {
            firstStartPending = true
        }
    }

    override fun onResume() {
        super.onResume()

        // Add tab shadow
        dropShadowHelper = com.evdarix.deskclock.DropShadowController(
                findViewById<View>(com.evdarix.deskclock.R.id.drop_shadow), UiDataModel.getInstance())

        // Restores the tab and page selection from the model, in case the current tab changed
        // while the activity was paused.
        syncTabSelection()
    }

    override fun onPostResume() {
        super.onPostResume()
        if (recreateOnResume) {
            recreateOnResume = false
            firstStartPending = false
            // Posted to the pager's queue so that recreate runs after this resume pass has
            // finished.
            viewPager.post { recreate() }
        }
    }

    override fun onPause() {
        if (dropShadowHelper != null) {
            dropShadowHelper!!.stop()
            dropShadowHelper = null
        }
        super.onPause()
    }

    override fun onStop() {
        val model = DataModel.getInstance()
        Threads.checkMainThread()
        model.silentSettingsModel.listeners.remove(silentSettingListener)
        // The model stays active across configuration changes such as rotation, and is marked
        // inactive only on a real stop.
        if (!isChangingConfigurations) {
            DataModel.getInstance().setActive(false)
        }

        super.onStop()
    }

    override fun onDestroy() {
        PluginManager.unregister(this)
        UiDataModel.getInstance().removeTabListener(tabChangeListener)

        // Drops any cached drop-down ad keys before the activity is destroyed.
        releaseDropDownAd()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back first closes an open drop-down menu. Next it shows a pending prompt if Prompt.show
        // reports that it was shown. Only then does the double-press exit apply.
        if (::dropDownMenu.isInitialized && dropDownMenu.visibility == View.VISIBLE) {
            dropDownMenu.animateOut()
        } else {
            val pendingPrompt = AppState.getPendingPrompt()
            if (!TextUtils.isEmpty(pendingPrompt)) {
                AppState.setPendingPrompt("")
                val prompt = com.evdarix.deskclock.PromptDialogs.Prompt()
                prompt.forceShow = true
                if (prompt.show(this)) {
                    return
                }
            }

            val currentTime = System.currentTimeMillis()
            // Exiting needs two presses within 3000 ms. A press at 10000 shows the toast, and a
            // second press at 12500 (2500 later) exits; a press at 13500 would instead show the
            // toast again and restart the window.
            if (lastBackPressTime == -1L || currentTime - lastBackPressTime > 3000) {
                lastBackPressTime = currentTime
                Toast.makeText(this, getString(com.evdarix.deskclock.R.string.main_exit_toase), android.widget.Toast.LENGTH_LONG).show()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onAlarmEdited(alarm: Alarm, name: String, tag: String) {
        // Only an AlarmEditFragment found under the given tag is updated; otherwise the edit is
        // dropped.
        val fragment = fragmentManager.findFragmentByTag(tag)
        if (fragment is AlarmEditFragment) {
            alarm.label = name
            fragment.alarmPresenter.updateAlarm(alarm, false, true)
        }
    }

    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent): Boolean {
        // The current page gets the key first, and the default handling runs only if the page
        // returns false.
        return getCurrentPage().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onClick(v: View) {
        if (v === moreButton) {
            // Starts a new ad request, if the cached one is gone, before the menu opens.
            loadDropDownAd()

            val menuLayout = dropDownMenu
            menuLayout.visibility = View.VISIBLE
            // Reapplies the menu's existing ad key, if there is one, so that the menu can show a
            // cached ad.
            menuLayout.adKey?.apply {
                menuLayout.setAdKey(this)
            }
            // Notifies the listener; DeskClockMenuListener responds by hiding the more button.
            if (menuLayout.menuListener != null) {
                menuLayout.menuListener!!.onMenuShown()
            }

            val viewCount = menuLayout.imageViews.size
            var delay = 0
            val delayInc = 50

            // Items enter in order with start delays of 50, 100 and 150 ms and so on. Each icon
            // fades in while growing from 0.6 scale and sliding down from one icon height above.
            for (i in 0..viewCount - 1) {
                delay += delayInc
                val imageView = menuLayout.imageViews[i]
                val textView = menuLayout.textViews[i]

                ViewCompat.setAlpha(menuLayout, 0f)
                ViewCompat.setPivotX(imageView, (imageView.width / 2).toFloat())
                ViewCompat.setPivotY(imageView, (imageView.height / 2).toFloat())
                ViewCompat.setScaleX(imageView, 0.6f)
                ViewCompat.setScaleY(imageView, 0.6f)
                ViewCompat.setAlpha(imageView, 0f)
                ViewCompat.setTranslationY(imageView, (-imageView.height).toFloat())
                val imageAnimator = ViewCompat.animate(imageView)
                    .alpha(1f)
                    .setInterpolator(Interpolators.getInterpolator(Interpolators.TYPE_EASE_OUT_BACK, 0))
                    .setDuration(MainDropDownMenuLayout.longDuration)
                    .setStartDelay(delay.toLong())
                    .translationY(0f)
                // Scale the icon back to full size together with the other properties
                imageView.animate().scaleX(1.0f)
                imageView.animate().scaleY(1.0f)
                imageAnimator
                    .setListener(com.evdarix.deskclock.ui.ResetImageListener(menuLayout, imageView))
                    .start()

                // A label, when present, slides and fades in with the same delay as its icon.
                if (textView != null) {
                    ViewCompat.setTranslationY(textView, (-imageView.height).toFloat())
                    ViewCompat.setAlpha(textView, 0f)
                    ViewCompat.animate(textView)
                        .alpha(1f)
                        .setInterpolator(Interpolators.getInterpolator(Interpolators.TYPE_EASE_OUT_BACK, 0))
                        .setDuration(MainDropDownMenuLayout.longDuration)
                        .setStartDelay(delay.toLong())
                        .translationY(0f)
                        .setListener(com.evdarix.deskclock.ui.ResetTextListener(menuLayout, textView))
                        .start()
                }
            }

            // The whole menu fades in over the short duration, while its items run their longer
            // staggered entries.
            ViewCompat.animate(menuLayout)
                .alpha(1f)
                .setListener(com.evdarix.deskclock.ui.ResetViewListener(menuLayout))
                .setDuration(MainDropDownMenuLayout.shortDuration)
                .start()
        }
    }

    /**
     * Decodes a bit field. In bits 0 and 1, 1 updates the FAB, 2 pulses it and 3 morphs it. Bit 2
     * (4) focuses the FAB. In bits 3 and 4, 8 updates the side buttons, 16 runs the restore fade
     * and 24 does nothing. Bit 5 (32) makes the side buttons unclickable. In bits 6 and 7, 64
     * shows all buttons, 128 hides them and 192 does nothing. For example, 9 is 8 + 1, which
     * updates the FAB and then the side buttons.
     */
    override fun applyFabFlags(flags: Int) {
        val page = getCurrentPage()

        // FAB update type
        when (flags and 3) {
            1 -> page.onUpdateFab(fab)
            2 -> fabPulseAnimator.start()
            3 -> page.onMorphFab(fab)
        }

        // FAB focus
        when (flags and 4) {
            4 -> fab.requestFocus()
        }

        // Left and right buttons
        when (flags and 0x18) {
            8 -> page.onUpdateFabButtons(leftButton, rightButton)
            16 -> fabRestoreAnimators.start()
        }

        when (flags and 0x20) {
            32 -> {
                leftButton.isClickable = false
                rightButton.isClickable = false
            }
        }

        // Show or hide all buttons
        when (flags and 0xc0) {
            64 -> showFabAnimators.start()
            128 -> hideFabAnimators.start()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Settings that return OK schedule a recreate in onPostResume, so the changed settings
        // take effect.
        when (requestCode) {
            MenuSettings.REQUEST_SETTINGS -> {
                if (resultCode == android.app.Activity.RESULT_OK) {
                    recreateOnResume = true
                }
            }
        }
        when (requestCode) {
            // On return from the system settings screen, any permission still missing brings the
            // denied dialog back.
            PermissionsCompat.SETTINGS_REQUEST_CODE -> {
                if (!permissionHelper.hasPermissions(this, requiredPermissions)) {
                    showPermissionDeniedDialog()
                }
            }
        }
    }

    /**
     * Selects the tab and the pager page that match the current tab of the data model.
     */
    private fun syncTabSelection() {

        // Find the selected tab index
        val currentTab = UiDataModel.getInstance().getCurrentTab()
        // A tab is selected only if it is not selected already, so no selection event fires for
        // the tab that is already current.
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null && tab.tag === currentTab && !tab.isSelected) {
                tab.select()
                break
            }
        }

        // Properly select the swipe view
        for (i in 0 until pagerAdapter.count) {
            val t = pagerAdapter.getPage(i)
            // Moves the pager to the first page whose fragment reports its tab selected, unless
            // the pager is already there.
            if (t.isTabSelected() && viewPager.currentItem != i) {
                viewPager.currentItem = i
                break
            }
        }
    }

    /*****************
     * Page Listeners
     ****************/

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {

        /**
         * Holds the last scroll state seen, since each transition is judged by the pair of old and
         * new state. A settle that starts from idle, as after a tab tap, hides the buttons with
         * fabAnimatorListener attached so that they reappear when the fade ends.
         */
        private var scrollState: Int = 0

        init {
            scrollState = ViewPager.SCROLL_STATE_IDLE
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // A drag only arms the hide, and the first nonzero pixel offset starts it, so a touch
            // that never moves the page leaves the buttons visible.
            if (fabState == DeskClock.FabState.HIDE_ARMED && positionOffsetPixels != 0) {
                fabState = DeskClock.FabState.HIDING
                hideFabAnimators.start()
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            if (scrollState == ViewPager.SCROLL_STATE_IDLE && state == ViewPager.SCROLL_STATE_SETTLING) {
                // Hide FABs as soon as the display starts scrolling.
                hideFabAnimators.addListener(fabAnimatorListener)
                hideFabAnimators.start()
                fabState = DeskClock.FabState.HIDING

            } else if (scrollState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_DRAGGING) {
                // Force FABs hidden so the entire page slides as a single unit.
                if (showFabAnimators.isStarted) {
                    showFabAnimators.cancel()
                }

                // If a hide is running, its re-show listener is detached so the buttons stay
                // hidden through the drag. Otherwise, starting and then ending the set jumps
                // straight to its hidden end state.
                if (hideFabAnimators.isStarted) {
                    hideFabAnimators.removeListener(fabAnimatorListener)
                } else {
                    hideFabAnimators.start()
                    hideFabAnimators.end()
                }
                fabState = DeskClock.FabState.HIDING

            } else if (state != ViewPager.SCROLL_STATE_DRAGGING
                    && fabState == DeskClock.FabState.HIDING) {

                // Otherwise, show the FABs when the display has settled.
                if (hideFabAnimators.isStarted) {
                    // A hide that is still running gets the listener, so the show waits until it
                    // finishes. After a finished hide, the content is updated at once with flags 9
                    // and the buttons fade in.
                    hideFabAnimators.addListener(fabAnimatorListener)
                } else {
                    applyFabFlags(9)
                    showFabAnimators.start()
                    fabState = DeskClock.FabState.SHOWING
                }
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // Allow the FABs to hide as soon as the user starts scrolling.
                fabState = DeskClock.FabState.HIDE_ARMED
            }
            // Remembered so that the next callback can compare the old state with the new one.
            scrollState = state
        }

        override fun onPageSelected(position: Int) {
            // Select the tab that belongs to the new page
            val t = pagerAdapter.getPage(position)
            // Only the model is updated here; its tab listener then brings the TabLayout into
            // step.
            UiDataModel.getInstance().selectTab(t.tab)
        }
    }

    /**********************
     * Animation Listeners
     **********************/

    private inner class FabAnimatorListener : android.animation.AnimatorListenerAdapter() {

        /**
         * Runs once per attached hide: it detaches itself, lets the page update the FAB and the
         * side buttons, then fades them back in.
         */
        override fun onAnimationEnd(animation: android.animation.Animator) {
            hideFabAnimators.removeListener(fabAnimatorListener)
            applyFabFlags(9)
            showFabAnimators.start()
            fabState = DeskClock.FabState.SHOWING
        }
    }

    /**
     * Shows a snackbar for the current silent setting after a short delay.
     */
    private inner class SilentSettingListener : SilentSettingsListener {
        /**
         * A newer change cancels any snackbar still waiting, and null dismisses the current one.
         * Otherwise the snackbar appears after one second, so rapid changes show only the last of
         * them.
         */
        override fun onSilentSettingChanged(setting: com.evdarix.deskclock.data.DataModel.SilentSetting?) {
            if (pendingSilentRunnable != null) {
                anchorView.removeCallbacks(pendingSilentRunnable)
                pendingSilentRunnable = null
            }

            if (setting == null) {
                SnackbarManager.dismiss()
            } else {
                pendingSilentRunnable = SilentSettingRunnable(setting)
                anchorView.postDelayed(pendingSilentRunnable, 1000L)
            }
        }
    }

    private inner class SilentSettingRunnable(private val silentSetting: com.evdarix.deskclock.data.DataModel.SilentSetting) : java.lang.Runnable {
        override fun run() {
            // Shown for 5000 ms, with the action added only when the setting reports it enabled
            // for this activity.
            val snackbar = Snackbar.make(anchorView, silentSetting.labelResId, 5000)
            if (silentSetting.isActionEnabled(this@DeskClock)) {
                snackbar.setAction(silentSetting.actionResId, silentSetting.actionListener)
            }
            SnackbarManager.show(snackbar)
        }
    }

    private inner class TabChangeListener : TabListener {
        /**
         * Runs for every model tab change, including those that come from tab taps and swipes.
         */
        override fun onTabChanged(tab: UiDataModel.Tab) {
            syncTabSelection()
            // A show event is logged for the new tab only when tab feedback is enabled in
            // DataModel.
            if (com.evdarix.deskclock.data.DataModel.getInstance().getTabFeedbackEnabled()) {
                when (tab) {
                    UiDataModel.Tab.ALARMS -> com.evdarix.deskclock.Events.Sender.sendEvent(com.evdarix.deskclock.R.string.category_alarm, com.evdarix.deskclock.R.string.action_show, com.evdarix.deskclock.R.string.label_deskclock)
                    UiDataModel.Tab.CLOCKS -> com.evdarix.deskclock.Events.Sender.sendEvent(com.evdarix.deskclock.R.string.category_clock, com.evdarix.deskclock.R.string.action_show, com.evdarix.deskclock.R.string.label_deskclock)
                    UiDataModel.Tab.TIMERS -> com.evdarix.deskclock.Events.Sender.sendEvent(com.evdarix.deskclock.R.string.category_timer, com.evdarix.deskclock.R.string.action_show, com.evdarix.deskclock.R.string.label_deskclock)
                    UiDataModel.Tab.STOPWATCH -> com.evdarix.deskclock.Events.Sender.sendEvent(com.evdarix.deskclock.R.string.category_stopwatch, com.evdarix.deskclock.R.string.action_show, com.evdarix.deskclock.R.string.label_deskclock)
                    else -> {
                    }
                }
            }

            // While a hide animation is running, the button update is left to the hide-end path.
            if (!hideFabAnimators.isStarted) {
                applyFabFlags(9)
            }
        }


    }

    /**
     * Returns the first page whose fragment reports its tab selected, or page 0 if no page does.
     */
    private fun getCurrentPage(): BaseTabFragment {
        for (i in 0 until pagerAdapter.count) {
            val t = pagerAdapter.getPage(i)
            if (t.isTabSelected()) {
                return t
            }
        }
        return pagerAdapter.getPage(0)
    }

    private fun loadDropDownAd() {
        val cache = AdCache.getInstance()
        // A new request is built only when AdCache reports no ad available for adKey.
        if (!cache.isAvailable(adKey)) {
            //unitid : ad6
            val context = AppContext.getContext()
            val loader = AdLoader2()
            // The loader chain is configured with the drop-down prefix and a fixed unit id.
            loader.setPrefix("dropdown_menu")
                .addTimedLoader(context)
                .addRetryLoader(context)
                .addBackupAdLoader(context)
                .addFallbackLoader(context)
                .addLastLoader(context)
                .setUnitId("ad6")
            loader.listener = object : AdListener2 {
                override fun onAdRequested() {
                    Analytics.logEvent("dropdown_menu_request", "unitid", "ad6")
                }

                override fun onAdLoaded(item: AdItem) {

                }

                // A failure logs the error and clears adKey, so the next call makes a new request.
                override fun onAdFailed(error: String) {
                    Analytics.logEvent("dropdown_menu_falid", "unitid", "ad6", "reqerror", error)
                    adKey = null
                }

                override fun onAdFilled(item: AdItem) {
                    // The filled ad's cache key is handed to the menu so that it can display the
                    // ad.
                    val key = loader.cacheKey
                    Analytics.logEvent("dropdown_menu_fill", "unitid", "ad6")
                    if (::dropDownMenu.isInitialized) {
                        dropDownMenu.setAdKey(key)
                    }
                }

                override fun onAdClicked(item: AdItem) {
                    Analytics.logEvent("dropdown_menu_click", "unitid", "ad6")
                    // A clicked ad is released, so the next opening of the menu requests a fresh
                    // one.
                    releaseDropDownAd()
                }

                override fun onAdShown(item: AdItem) {
                    Analytics.logEvent("dropdown_menu_show", "unitid", "ad6")
                }
            }
            // The returned key is the one that isAvailable checks on the next call.
            adKey = cache.prepareRequest(loader)
        }
    }

    /**
     * Removes both the activity's key and the menu's key from the cache, empties the ad container,
     * resets the menu's shown flag and clears adKey, so that loadDropDownAd will make a new
     * request.
     */
    private fun releaseDropDownAd() {
        AdCache.remove(AdCache.getInstance(), adKey)
        if (::dropDownMenu.isInitialized) {
            val menuLayout = dropDownMenu
            menuLayout.adContainer?.removeAllViews()
            AdCache.remove(AdCache.getInstance(), menuLayout.adKey)
            menuLayout.adKey = null
            menuLayout.adShown = false
        }
        adKey = null
    }

    companion object {
        /**
         * Checked in onCreate, after each denial and on return from the settings screen.
         */
        private val requiredPermissions = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_CALENDAR)

        /** Cleared before a recreate so that the next start does not show the prompt. */
        private var firstStartPending = true
    }

}
