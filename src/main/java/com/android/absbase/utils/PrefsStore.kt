/*
 * Wraps one named, private SharedPreferences file with int and long getters and setters, and each
 * put uses its own editor.
 */
package com.android.absbase.utils

import android.content.Context
import android.content.SharedPreferences
import com.android.absbase.AppContext

/** A named SharedPreferences file of the app; writes are applied at once. */
class PrefsStore private constructor(private val prefs: SharedPreferences) {
    fun getInt(key: String, def: Int) = prefs.getInt(key, def)
    fun getLong(key: String, def: Long) = prefs.getLong(key, def)
    /**
     * apply() updates memory at once and writes the file in the background, so a read right after
     * a put sees the new value.
     */
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    companion object {
        @JvmStatic
        fun get(name: String) =
            PrefsStore(AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE))
    }
}
