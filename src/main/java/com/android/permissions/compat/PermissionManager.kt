/*
 * Holds one shared PermissionsCompat, so every caller uses the same helper.
 */
package com.android.permissions.compat

/** Hands out the app's permission helper. */
object PermissionManager {
    private val helper = PermissionsCompat()

    @JvmStatic
    fun getHelper(): PermissionsCompat = helper
}
