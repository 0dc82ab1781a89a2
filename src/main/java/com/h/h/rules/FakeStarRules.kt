/*
 * Parses each rule array into a FakeStarConfig by merging its matching JSON objects through the
 * base class and reading three keys from the result.
 */
package com.h.h.rules

import org.json.JSONArray
import org.json.JSONObject

class FakeStarRules : RuleSet<FakeStarRules.FakeStarConfig>() {
    public override fun parseRule(jsonArray: JSONArray): FakeStarConfig {
        return FakeStarConfig.FakeStarConfigFactory.fromArray(jsonArray)
    }

    class FakeStarConfig : Rule() {
        @JvmField
        var real: Boolean = true
        @JvmField
        var fake: Boolean = true
        @JvmField
        var starLevel: Int = 4

        protected override fun mergeRules(jsonArray: JSONArray): JSONObject {
            val config = super.mergeRules(jsonArray)
            // Each flag is true only for the value 1; an absent key counts as 1, so both default
            // to true, while star falls back to 4.
            real = 1 == config.optInt("real", 1)
            fake = 1 == config.optInt("fake", 1)
            starLevel = config.optInt("star", 4)
            return config
        }

        companion object FakeStarConfigFactory {
            fun fromArray(jsonArray: JSONArray): FakeStarConfig {
                val config: FakeStarConfig = FakeStarConfig()
                config.mergeRules(jsonArray)
                return config
            }
        }
    }
}
