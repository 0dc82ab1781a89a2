/*
 * Declares the callback that SilentSettingsModel.update calls when the setting it reports changes.
 */
package com.evdarix.deskclock.data

/** Told when the setting that silences alarms changes (null: nothing silences them). */
interface SilentSettingsListener {
    fun onSilentSettingChanged(setting: DataModel.SilentSetting?)
}
