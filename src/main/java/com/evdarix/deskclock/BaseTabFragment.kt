/*
 * Base for pager pages. Each page is tied to one tab and counts as selected when UiDataModel's
 * current tab is that tab. The defaults hide the FAB and side buttons and ignore clicks and keys,
 * and subclasses override what they show and handle.
 */
package com.evdarix.deskclock

import android.app.Fragment
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.evdarix.deskclock.plugin.ApplyThemeEvent
import com.evdarix.deskclock.uidata.UiDataModel

/**
 * A page of DeskClock's pager, bound to one tab of [UiDataModel]. DeskClock asks the selected page
 * for its FAB and side buttons and hands it their clicks, keys and theme changes.
 */
abstract class BaseTabFragment(val tab: UiDataModel.Tab) : Fragment() {

    fun isTabSelected(): Boolean = UiDataModel.getInstance().getCurrentTab() == tab

    /** Sets the FAB's look for this page. */
    open fun configureFab(fab: ImageView) {
        // INVISIBLE, rather than GONE, keeps the FAB's layout space.
        fab.visibility = View.INVISIBLE
    }

    /** Sets the side buttons' look for this page. */
    open fun hideButtons(left: Button, right: Button) {
        left.visibility = View.INVISIBLE
        right.visibility = View.INVISIBLE
    }

    open fun onFabClick(fab: ImageView) {}

    open fun onLeftButtonClick(left: Button) {}

    /** Clicks of the FAB and of the left button. */
    fun onButtonClick(view: View) {
        // A view that is neither an ImageView nor a Button is ignored.
        if (view is ImageView) onFabClick(view) else if (view is Button) onLeftButtonClick(view)
    }

    open fun onRightButtonClick() {}

    fun onUpdateFab(fab: ImageView) = configureFab(fab)

    fun onUpdateFabButtons(left: Button, right: Button) = hideButtons(left, right)

    /**
     * Unless it is overridden, morphing just applies the page's FAB look at once.
     */
    open fun onMorphFab(fab: ImageView) = onUpdateFab(fab)

    /**
     * False means the key is not handled, so the caller can pass it on.
     */
    open fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = false

    open fun onApplyThemeEvent(event: ApplyThemeEvent?) {}

    /** Reports whether this page's list is scrolled to the top (the tab shadow follows it). */
    fun setTabScrolledToTop(scrolledToTop: Boolean) {
        UiDataModel.getInstance().setTabScrolledToTop(tab, scrolledToTop)
    }

}
