/*
 * Turns each rule array of a loaded rule set into an ExtendedRule. RuleSet.load hands every array
 * to parseRule, and the factory creates an empty rule and calls mergeRules, which first lets the
 * base class merge the matching JSON objects and then copies the merged keys into fields. Callers
 * then read derived values through the accessors, such as millisecond durations, a random tag from
 * the pool built from style2, and a cType that resolveCType may overwrite from the current running
 * value.
 */
package com.h.h.rules

import android.text.TextUtils
import com.android.absbase.utils.BitFlags
import com.ads.cache.RangeChecker
import com.app.core.util.TagPool
import java.util.Random
import org.json.JSONArray
import org.json.JSONObject

class ExtendedRuleSet : RuleSet<ExtendedRuleSet.ExtendedRule>() {

    public override fun parseRule(jsonArray: JSONArray): ExtendedRule {
        return ExtendedRule.ExtendedRuleFactory.fromArray(jsonArray)
    }

    open class ExtendedRule : RuleSet.Rule() {
        private var intervalMinutes = 0
        private var delayMinutes = 0
        private var switchFlag = 0
        @JvmField
        protected var style = ""
        private var style2 = ""
        @JvmField
        protected var styleIds: ArrayList<Int>? = null
        private var tagPool: TagPool? = null
        private var videoId: String? = null

        @JvmField
        var adType = 0
        private var cRange = 0
        @JvmField
        var cType = 0
        @JvmField
        var count = 0
        @JvmField
        var extra = 0f

        /**
         * Only an exact value of 1 in "switch" turns this on; the default 0 and any other number
         * read as off.
         */
        val isSwitchOn: Boolean
            get() = switchFlag == 1

        /**
         * Widened to Long before multiplying so large minute counts do not overflow Int; an
         * interval of 5 gives 5 * 60 * 1000 = 300000 ms.
         */
        val intervalMillis: Long
            get() = intervalMinutes.toLong() * 60 * 1000

        val delayMillis: Long
            get() = delayMinutes.toLong() * 60 * 1000

        /**
         * A missing, empty or whitespace-only vid yields the caller's default.
         */
        fun getVideoIdOrDefault(def: String): String {
            return if (videoId.isNullOrBlank()) def else videoId!!
        }

        /**
         * Picks an index below TagPool.SIZE; with no pool, or a null entry at that index, the
         * result is "-1".
         */
        fun pickRandomTag(): String {
            val tag = if (this.tagPool != null) tagPool!!.tags[Random().nextInt(TagPool.SIZE)] else null
            return if (tag != null) tag else "-1"
        }

        /**
         * With cRange at its default -1 the configured cType is returned unchanged; otherwise
         * cType becomes 5 when RangeChecker accepts cRunningCur for cRange and 2 when not, and
         * that result stays in the public field for later readers.
         */
        fun resolveCType(cRunningCur: Int): Int {
            if (cRange != -1) {
                cType =
                        if (RangeChecker.isInRange(cRunningCur,
                                        cRange)
                        ) 5 else 2
            }
            return cType
        }

        override fun mergeRules(jsonArray: JSONArray): JSONObject {
            val config: JSONObject = super.mergeRules(jsonArray)

            this.delayMinutes = config.optInt("delay", 0)
            this.switchFlag = config.optInt("switch", 0)
            this.style = config.optString("style", "0")
            this.style2 = config.optString("style2", "-1")
            this.intervalMinutes = config.optInt("interval", 0)
            this.count = config.optInt("count", 1)
            // Trimmed of leading and trailing spaces and control characters; stays null when vid
            // is absent.
            this.videoId = config.optString("vid", null)?.trim { it <= ' ' }
            this.cType = config.optInt("ctype", 5)
            this.cRange = config.optInt("crange", -1)
            this.extra = config.optDouble("extra", 0.0).toFloat()
            val types = config.optString("atype2", null)
            // Reset to 502 on every merge before atype2 is applied, and tokens act in list order,
            // so a later token sees the result of earlier ones; unknown tokens change nothing.
            this.adType = 502
            if (types != null) {
                splitValues(types).forEach { type ->
                    if (TextUtils.equals(type, "zc")) {
                        adType = BitFlags.addFlag(adType, 2)
                    } else if (TextUtils.equals(type, "vpn")) {
                        adType = BitFlags.addFlag(adType, 4)
                    } else if (TextUtils.equals(type, "nsd")) {
                        adType = BitFlags.addFlag(adType, 16)
                    } else if (TextUtils.equals(type, "nsp")) {
                        adType = BitFlags.addFlag(adType, 32)
                    } else if (TextUtils.equals(type, "fbb")) {
                        adType = BitFlags.addFlag(adType, 64)
                    } else if (TextUtils.equals(type, "tc")) {
                        adType = BitFlags.addFlag(adType, 8)
                    } else if (TextUtils.equals(type, "root")) {
                        adType = BitFlags.addFlag(adType, 128)
                    } else if (TextUtils.equals(type, "fbi")) {
                        adType = BitFlags.addFlag(adType, 256)
                    }
                    else if (TextUtils.equals(type, "~zc")) {
                        adType = BitFlags.removeFlag(adType, 2)
                    } else if (TextUtils.equals(type, "~vpn")) {
                        adType = BitFlags.removeFlag(adType, 4)
                    } else if (TextUtils.equals(type, "~nsd")) {
                        adType = BitFlags.removeFlag(adType, 16)
                    } else if (TextUtils.equals(type, "~nsp")) {
                        adType = BitFlags.removeFlag(adType, 32)
                    } else if (TextUtils.equals(type, "~fbb")) {
                        adType = BitFlags.removeFlag(adType, 64)
                    } else if (TextUtils.equals(type, "~tc")) {
                        adType = BitFlags.removeFlag(adType, 8)
                    } else if (TextUtils.equals(type, "~root")) {
                        adType = BitFlags.removeFlag(adType, 128)
                    } else if (TextUtils.equals(type, "~fbi")) {
                        adType = BitFlags.removeFlag(adType, 256)
                    }
                }
            }

            // Entries that are not integers are stored as 0 so positions line up with the style
            // list, e.g. "3, x,7" gives [3, 0, 7]; an empty style gives an empty list.
            val styles = splitValues(this.style)
            this.styleIds = ArrayList()
            styles.forEach({ s ->
                var style = 0
                try {
                    style = Integer.parseInt(s)
                } catch (e: Exception) {
                }

                styleIds!!.add(style)
            })

            // Built after style2 is read, since pickRandomTag draws from this pool.
            this.tagPool = TagPool.create(this.style2)

            return config
        }

        companion object ExtendedRuleFactory {
            /**
             * The new rule holds only field defaults until mergeRules runs here.
             */
            fun fromArray(jsonArray: JSONArray): ExtendedRule {
                val rule: ExtendedRule = ExtendedRule()
                rule.mergeRules(jsonArray)
                return rule
            }
        }

    }

}
