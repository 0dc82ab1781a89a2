/*
 * Shows the loaded themes as a single-choice list and applies the one the user picks.
 */
package com.evdarix.deskclock.plugin.clockface

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import com.evdarix.deskclock.R
import com.evdarix.deskclock.plugin.PluginManager

/**
 * The theme choice: one row a loaded theme, the current one checked; picking a row applies it.
 */
class ClockfaceDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val packages = PluginManager.getPackageNames()
        // names keeps the order of packages, so a row index picks the matching package; a theme
        // without a name shows its package name.
        val names = packages.map { pkg ->
            PluginManager.getThemeEntries()[pkg]?.theme?.themeData?.name?.takeIf { it.isNotEmpty() } ?: pkg
        }.toTypedArray()
        // When the current package is not in the list, indexOf gives -1 and no row starts checked.
        return AlertDialog.Builder(activity)
            .setTitle(R.string.clockface_title)
            .setSingleChoiceItems(names, packages.indexOf(PluginManager.currentPackage)) { dialog, which ->
                PluginManager.applyTheme(packages[which])
                dialog.dismiss()
            }
            .create()
    }

    companion object {
        fun getTag(): String = "ClockfaceDialog"
    }
}
