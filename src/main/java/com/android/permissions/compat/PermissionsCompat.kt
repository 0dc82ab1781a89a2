/*
 * Checks, requests and explains runtime permissions for an Activity. requestPermissions may show a
 * rationale dialog first, and it asks with REQUEST_CODE. The Activity must pass the system's
 * answer to onRequestPermissionsResult, which splits it between the callbacks. After a denial,
 * somePermissionPermanentlyDenied tells whether to offer the settings dialog, whose return comes
 * back with SETTINGS_REQUEST_CODE.
 */
package com.android.permissions.compat

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import com.evdarix.deskclock.R

/** Checks and requests runtime permissions and hands the results to [PermissionCallbacks]. */
class PermissionsCompat {

    /**
     * True for an empty array, as all is; a single missing permission makes it false.
     */
    fun hasPermissions(context: Context, perms: Array<String>): Boolean =
            perms.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /** Requests the permissions, explaining why first when the system advises it. */
    fun requestPermissions(activity: Activity, rationale: String, perms: Array<String>) {
        // The rationale dialog can't be dismissed, and the request is made only when the user
        // presses OK.
        if (perms.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok) { _, _ -> ActivityCompat.requestPermissions(activity, perms, REQUEST_CODE) }
                    .show()
        } else {
            ActivityCompat.requestPermissions(activity, perms, REQUEST_CODE)
        }
    }

    /**
     * requestCode is passed through without being checked. A permission with no matching grant
     * result counts as denied. Granted permissions are reported before denied ones: results
     * [GRANTED, DENIED] for [A, B] call onPermissionsGranted with [A], then onPermissionsDenied
     * with [B].
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray, callbacks: PermissionCallbacks) {
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        permissions.forEachIndexed { i, perm ->
            if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) granted.add(perm) else denied.add(perm)
        }
        if (granted.isNotEmpty()) callbacks.onPermissionsGranted(requestCode, granted)
        if (denied.isNotEmpty()) callbacks.onPermissionsDenied(requestCode, denied)
    }

    /**
     * After a denial: true when a denied permission may no longer be asked for (the system gives
     * no rationale for it). [host] is an Activity or a Fragment.
     */
    fun somePermissionPermanentlyDenied(host: Any, perms: Array<String>): Boolean {
        // A host that is neither an Activity nor a Fragment throws ClassCastException.
        val activity = (host as? Activity) ?: (host as Fragment).activity
        return perms.any {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
        }
    }

    /**
     * The dialog leading to the app's system settings (opened for result [SETTINGS_REQUEST_CODE]).
     * Empty texts take the defaults. [cancelListener] runs on cancel, [settingsListener] after the
     * settings screen is opened.
     */
    fun showDialog(activity: Activity, title: String, message: String, positive: String, negative: String,
                   cancelListener: DialogInterface.OnClickListener?, settingsListener: DialogInterface.OnClickListener?) {
        // Back can't dismiss this dialog; with a null cancelListener, the negative button only
        // closes it.
        AlertDialog.Builder(activity)
                .setTitle(title.ifEmpty { activity.getString(R.string.permission_title) })
                .setMessage(message.ifEmpty { activity.getString(R.string.permission_settings_message) })
                .setCancelable(false)
                .setPositiveButton(positive.ifEmpty { activity.getString(R.string.permission_settings) }) { dialog, which ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                    // Started for a result so the Activity hears when the user returns;
                    // settingsListener runs right after the start, not on that return.
                    activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE)
                    settingsListener?.onClick(dialog, which)
                }
                .setNegativeButton(negative.ifEmpty { activity.getString(android.R.string.cancel) }, cancelListener)
                .show()
    }

    /** The settings dialog with its default texts; cancel only closes it. */
    fun showSettingsDialog(activity: Activity) = showDialog(activity, "", "", "", "", null, null)

    companion object {
        // Every request from this helper uses this one code.
        const val REQUEST_CODE = 1001
        /** DeskClock checks the permissions again when this request returns. */
        const val SETTINGS_REQUEST_CODE = 2
    }
}
