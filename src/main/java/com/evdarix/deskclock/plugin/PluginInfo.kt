/*
 * Describes a theme plugin's package, load type, APK path and config asset path.
 */
package com.evdarix.deskclock.plugin

data class PluginInfo(val packageName: String, val type: PluginType, val apkPath: String? = null, val configPath: String?)
