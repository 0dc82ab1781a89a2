/*
 * Reads an APK file's package info, points its source paths at that file, and asks the package
 * manager for its Resources. A file that cannot be parsed, or a lookup that fails, yields null.
 */
package com.evdarix.deskclock.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources

/**
 * Opens the Resources (and assets) of a theme APK file that need not be installed.
 */
object ApkResources {
    fun loadResources(context: Context, apkPath: String): Resources? {
        val pm = context.packageManager
        val appInfo = pm.getPackageArchiveInfo(apkPath, 0)?.applicationInfo ?: return null
        appInfo.sourceDir = apkPath
        appInfo.publicSourceDir = apkPath
        return try {
            pm.getResourcesForApplication(appInfo)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
