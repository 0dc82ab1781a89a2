/*
 * Holds one shared counter map and builds the key under which a slot's daily show count or last
 * show time is kept; the single instance is created with the class. Example: key(2, "u1", "home",
 * "day", KEY_SHOW_COUNT) gives "home_u1_2_day_show_count".
 */
package com.ads.cache

/** Daily show counters of ad slots: key names and an in-memory mirror of their stored values. */
class AdShowStats private constructor() {
    /** Count keys hold Int, time keys hold Long. */
    val counters = java.util.concurrent.ConcurrentHashMap<String, Any>()

    companion object {
        const val PREFS_NAME = "ad_show_stats"
        const val KEY_SHOW_COUNT = "show_count"
        const val KEY_LAST_SHOW_TIME = "last_show_time"
        private val instance = AdShowStats()

        @JvmStatic
        fun getInstance() = instance

        /** One key per slot (placement, unit, prefix, suffix) and kind. */
        @JvmStatic
        fun key(pos: Int, unitId: String, prefix: String, suffix: String, kind: String) =
            "${prefix}_${unitId}_${pos}_${suffix}_$kind"
    }
}
