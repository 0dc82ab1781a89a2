/*
 * Parses a comma-separated weight spec into a fixed array of 100 slots, which callers index at
 * random to pick tags by weight.
 */
package com.app.core.util

/**
 * A hundred slots filled from "tag:weight" pairs ("a:30,b:70" gives 30 slots of a and 70 of b), so a
 * random slot picks a tag by its weight; slots left over stay null.
 */
class TagPool private constructor(val tags: Array<String?>) {
    companion object {
        const val SIZE = 100

        /** Null when the text holds no valid pair, as the default "-1" does. */
        @JvmStatic
        fun create(spec: String?): TagPool? {
            if (spec.isNullOrBlank()) return null
            val tags = arrayOfNulls<String>(SIZE)
            var filled = 0
            for (entry in spec.split(',')) {
                val parts = entry.trim().split(':')
                // Entries without exactly one colon, or with a blank tag, are skipped, and so is
                // an entry whose weight isn't a number.
                if (parts.size != 2 || parts[0].isBlank()) continue
                val weight = parts[1].trim().toIntOrNull() ?: continue
                // Weights beyond the space left are cut, so "a:80,b:50" gives 80 slots of a and 20
                // of b. A negative weight adds nothing, and a repeated tag just takes more slots.
                repeat(minOf(weight, SIZE - filled).coerceAtLeast(0)) { tags[filled++] = parts[0].trim() }
            }
            return if (filled == 0) null else TagPool(tags)
        }
    }
}
