/*
 * Loads every unit's waterfall from one asset on first use and hands callers copies, so the parsed
 * table is not changed after loading.
 */
package com.ads.core.config.runtime

import com.ads.config.model.Priority
import com.android.absbase.AppContext

/**
 * Each unit's waterfall, read once from the asset [FILE]: one line per priority, in order,
 * "unit,type,network unit id"; blank lines and lines starting with # are skipped.
 */
class AdPriorityManager private constructor() {
    /**
     * Read lazily on the first getPriorities call, so a missing asset throws at that point. The
     * order of units and of each unit's lines is kept.
     */
    private val units: Map<String, List<Priority>> by lazy {
        val map = LinkedHashMap<String, MutableList<Priority>>()
        AppContext.getContext().assets.open(FILE).bufferedReader().useLines { lines ->
            for (line in lines.map { it.trim() }) {
                if (line.isEmpty() || line.startsWith("#")) continue
                val f = line.split(",").map { it.trim() }
                // Example: "main, 12, abc" gives Priority(12, "abc"), and "main,x" gives
                // Priority(0, null). Every kept line needs at least one comma, because f[1] must
                // exist.
                map.getOrPut(f[0]) { ArrayList() }.add(Priority(f[1].toIntOrNull() ?: 0, f.getOrNull(2)))
            }
        }
        map
    }

    /** A fresh copy of the unit's waterfall; null for a unit the file does not list. */
    fun getPriorities(unitId: String): MutableList<Priority>? = units[unitId]?.toMutableList()

    companion object {
        const val FILE = "ad_priority.txt"
        private val instance = AdPriorityManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
