/*
 * Resolves a resource name to an id in the given package, then loads it as a string, colour or
 * drawable. getIdentifier returns 0 for an unknown name, and each getter turns that 0 into null
 * instead of asking Resources for id 0.
 */
package com.evdarix.deskclock.util

import android.content.res.Resources
import android.graphics.drawable.Drawable

/**
 * Finds a resource by name in a package's Resources; null when the package has no such resource.
 */
object ResourceLookup {
    private fun id(resname: String, type: String, resources: Resources, packageName: String): Int =
        resources.getIdentifier(resname, type, packageName)

    fun string(resname: String, resources: Resources, packageName: String): String? =
        id(resname, "string", resources, packageName).takeIf { it != 0 }?.let { resources.getString(it) }

    fun color(resname: String, resources: Resources, packageName: String): Int? =
        id(resname, "color", resources, packageName).takeIf { it != 0 }?.let { resources.getColor(it, null) }

    fun drawable(resname: String, resources: Resources, packageName: String): Drawable? =
        id(resname, "drawable", resources, packageName).takeIf { it != 0 }?.let { resources.getDrawable(it, null) }
}
