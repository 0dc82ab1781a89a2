/*
 * Thin wrapper over a thread-safe ConcurrentHashMap that holds cached entries by string key.
 */
package com.ads.cache

import java.util.concurrent.ConcurrentHashMap

class AdStore {
    internal val map = ConcurrentHashMap<String, Any>()

    fun get(key: String): Any? = if (map.containsKey(key)) map[key] else null

    fun remove(key: String): Any? = map.remove(key)

    fun keys(): List<String> = map.keys.toList()
}
