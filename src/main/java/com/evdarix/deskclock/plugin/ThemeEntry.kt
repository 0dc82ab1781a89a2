/*
 * Builds a theme from config text; malformed JSON or a missing "theme" object throws JSONException
 * before any ThemeResources exists.
 */
package com.evdarix.deskclock.plugin

import org.json.JSONObject

/**
 * One loaded theme: its config JSON parsed into a ConfigBean, and the ThemeResources built on it.
 */
class ThemeEntry(configJson: String) {
    val config = ConfigBean(JSONObject(configJson))
    val theme = ThemeResources(config.theme)
}
