/*
 * Receives the split results of a permission request, and PermissionsCompat calls each method only
 * with a non-empty list.
 */
package com.android.permissions.compat

/** Told which of the requested permissions were granted and which denied. */
interface PermissionCallbacks {
    fun onPermissionsGranted(requestCode: Int, perms: List<String>)
    fun onPermissionsDenied(requestCode: Int, perms: List<String>)
}
