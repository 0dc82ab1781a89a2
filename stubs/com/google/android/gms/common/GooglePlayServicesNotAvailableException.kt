// Stand-in for Play services' GooglePlayServicesNotAvailableException (not served here).
package com.google.android.gms.common

class GooglePlayServicesNotAvailableException(val errorCode: Int) : Exception()
