/*
 * A single-method contract that an object held in the ad cache implements so that it can be
 * released.
 */
package com.ads.cache.ad.vnetwork.cleanup

/** A cached object that frees its network resources when AdCache drops it. */
interface CleanupHandle {
    fun release()
}
