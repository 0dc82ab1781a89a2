// Stand-in for Play services' GooglePlayServicesRepairableException (not served here).
package com.google.android.gms.common

import android.content.Intent

/**
 * Extends Exception directly, unlike Play services, where it extends UserRecoverableException.
 */
class GooglePlayServicesRepairableException(val connectionStatusCode: Int, message: String, val intent: Intent?) :
    Exception(message)
