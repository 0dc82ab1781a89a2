/*
 * Caches the application context on its first call, and always reports that the app is not a
 * sponsorship product.
 */
package com.sponsor.ads

import android.content.Context
import com.android.absbase.AppContext

/**
 * The sponsor ad SDK's product state. No sponsorship or purchase is known to this app, so it answers
 * that the app is not a sponsorship product; nothing here can turn that on.
 */
object AdSdk {
    /**
     * Volatile makes a context set on one thread visible to the others.
     */
    @Volatile
    private var context: Context? = null

    /** Binds the SDK to the application context; AppContext must be initialised first. */
    @JvmStatic
    fun ensureInitialized() {
        if (context == null) context = AppContext.getContext()
    }

    @JvmStatic
    fun isSponsorshipProduct(): Boolean = false
}
