// Stand-in for Facebook Audience Network (com.facebook.ads.AdError), not served here.
package com.facebook.ads

/** Why a request failed. */
class AdError(val errorMessage: String?)
