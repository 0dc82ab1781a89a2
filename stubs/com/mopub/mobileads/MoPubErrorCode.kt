// Stand-in for MoPub (com.mopub.mobileads.MoPubErrorCode), not served here.
package com.mopub.mobileads

/** Why a banner request failed. */
enum class MoPubErrorCode {
    MISSING_AD_UNIT_ID
}
