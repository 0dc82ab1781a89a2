package com.evdarix.deskclock.plugin

/**
 * Another name of ThemeResources, used by DeskClock.
 */
typealias PluginTheme = ThemeResources
