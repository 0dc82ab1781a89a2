package com.sponsor.ads

import android.content.pm.PackageManager
import com.android.absbase.AppContext

/** The ad SDK's product settings, read once from the app's manifest meta-data. */
object AdSdk {
    private const val META_SPONSORSHIP = "com.sponsor.ads.SPONSORSHIP_PRODUCT"

    @Volatile
    private var initialized = false
    private var sponsorship = false

    @JvmStatic
    fun ensureInitialized() {
        if (initialized) return
        sponsorship = try {
            val context = AppContext.getContext()
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    .metaData?.getBoolean(META_SPONSORSHIP, false) ?: false
        } catch (e: Exception) {
            false
        }
        initialized = true
    }

    /** Whether this app is a sponsorship product (rules with utype 0 apply to it, utype 1 to the rest). */
    @JvmStatic
    fun isSponsorshipProduct(): Boolean = sponsorship
}
