/*
 * Shows the preferences defined in the settings XML, stored in the preference file named settings,
 * and sets RESULT_OK for its caller as soon as any key in that file changes. The listener is
 * registered in onCreate and removed in onDestroy, so changes are caught for the activity's whole
 * life.
 */
package com.evdarix.deskclock.settings

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import com.evdarix.deskclock.R

/** The clock's settings; returns RESULT_OK once one has changed, so the main screen reloads. */
class SettingsActivity : Activity(), SharedPreferences.OnSharedPreferenceChangeListener {

    class SettingsFragment : PreferenceFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            preferenceManager.sharedPreferencesName = "settings"
            addPreferencesFromResource(R.xml.settings)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored activity already gets its fragment back from saved state, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
        // The defaults are written before listening, so only a change the user makes returns RESULT_OK.
        PreferenceManager.setDefaultValues(this, "settings", MODE_PRIVATE, R.xml.settings, false)
        getSharedPreferences("settings", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        setResult(Activity.RESULT_OK)
    }

    override fun onDestroy() {
        getSharedPreferences("settings", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }
}
