/*
 * Holds the fixed list of drop-down menu entries and dispatches a tapped entry by its view id.
 * onItemClick uses the menu layout's context as the Activity that starts each screen, so the
 * layout must live in an Activity or the cast fails. Settings is started for a result under
 * REQUEST_SETTINGS, so the caller can react when it returns.
 */
package com.evdarix.deskclock.settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.evdarix.deskclock.R
import com.evdarix.deskclock.bedside.BedsideActivity
import com.evdarix.deskclock.plugin.clockface.ClockfaceDialog
import com.evdarix.deskclock.ui.MainDropDownMenuLayout

/** The drop-down menu's items and what each one does. */
object MenuSettings {
    /** DeskClock recreates itself when the settings screen returns RESULT_OK for this request. */
    const val REQUEST_SETTINGS = 1

    @JvmField
    val items = listOf(
            MenuItem(R.id.menu_item_feedback, R.drawable.t_main_icon_feedback, R.string.menu_feedback),
            MenuItem(R.id.menu_item_settings, R.drawable.t_main_icon_setting, R.string.menu_settings),
            MenuItem(R.id.menu_item_close, R.drawable.t_main_icon_close, R.string.menu_close),
            MenuItem(R.id.menu_item_night_mode, R.drawable.t_main_icon_screensaver, R.string.menu_night_mode),
            MenuItem(R.id.menu_item_bedside, R.drawable.t_main_icon_bedside, R.string.menu_bedside),
            MenuItem(R.id.menu_item_theme_store, R.drawable.t_main_icon_setting, R.string.menu_theme_store))

    @JvmStatic
    fun onItemClick(layout: MainDropDownMenuLayout, item: MenuItem) {
        val activity = layout.context as Activity
        when (item.id) {
            R.id.menu_item_feedback -> try {
                // Opens a mail composer with the configured address and subject. When no app
                // handles the mailto intent, the exception is caught and the tap does nothing.
                activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)))
                        .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject)))
            } catch (e: ActivityNotFoundException) {
            }
            R.id.menu_item_settings ->
                activity.startActivityForResult(Intent(activity, SettingsActivity::class.java), REQUEST_SETTINGS)
            R.id.menu_item_close -> layout.animateOut()
            R.id.menu_item_night_mode ->
                activity.startActivity(Intent(activity, BedsideActivity::class.java).putExtra("startsleep", true))
            R.id.menu_item_bedside -> activity.startActivity(Intent(activity, BedsideActivity::class.java))
            R.id.menu_item_theme_store -> ClockfaceDialog().show(activity.fragmentManager, ClockfaceDialog.getTag())
        }
    }
}
