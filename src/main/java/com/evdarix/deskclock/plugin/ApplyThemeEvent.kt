/*
 * Event carrying the package name of the theme that was just applied.
 */
package com.evdarix.deskclock.plugin

data class ApplyThemeEvent(val packageName: String)
