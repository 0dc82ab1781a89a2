/*
 * Names the three sources a theme can be loaded from.
 */
package com.evdarix.deskclock.plugin

/**
 * Where a theme's config and images come from (see PluginManager.loadTheme).
 */
enum class PluginType {
    THEME_BUILTIN_ASSETS,
    THEME_BUILTIN_APK,
    THEME_EXTERNAL
}
