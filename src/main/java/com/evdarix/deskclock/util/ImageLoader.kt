/*
 * Decodes an asset file into a bitmap drawable and marks the bitmap as mdpi, so it scales with
 * screen density. A failure to open or read the file, or a stream that cannot be decoded, gives
 * null, and the stream is closed either way.
 */
package com.evdarix.deskclock.util

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import java.io.IOException

/**
 * Loads an image file from the assets of the given Resources, sized as an mdpi drawable; null when it
 * is missing or unreadable.
 */
object ImageLoader {
    fun loadDrawable(path: String, resources: Resources, packageName: String): Drawable? = try {
        resources.assets.open(path).use { input ->
            BitmapFactory.decodeStream(input)?.let { it.density = DisplayMetrics.DENSITY_DEFAULT; BitmapDrawable(resources, it) }
        }
    } catch (e: IOException) {
        null
    }
}
