// Stand-in for Facebook Audience Network (com.facebook.ads.Ad), not served here.
package com.facebook.ads

/** Any ad of the network, as its [AdListener] names it. */
interface Ad
