/*
 * getDefault returns a file name, not a store; pass it to with to open that file.
 */
package com.android.absbase.utils

/** Shorthand over [PrefsStore] with the app's default preferences file. */
object SpHelper {
    @JvmStatic
    fun getDefault() = "sp_default"

    @JvmStatic
    fun with(name: String) = PrefsStore.get(name)

    /** 0 when the key was never written. */
    @JvmStatic
    fun getLong(store: PrefsStore, key: String) = store.getLong(key, 0L)
}
