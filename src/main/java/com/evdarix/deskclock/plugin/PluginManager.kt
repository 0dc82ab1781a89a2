/*
 * Keeps the app-wide registry of theme plugins and tracks which one is active. init loads the
 * config JSON of each built-in plugin through loadTheme and keeps only those that parse. It then
 * restores the saved package, falling back to the first built-in one, and exposes that entry's
 * theme. applyTheme switches the active theme, posts ApplyThemeEvent to EventBus subscribers and
 * saves the choice in AppState. currentTheme stays null until init has run, either directly or
 * through initAsync.
 */
package com.evdarix.deskclock.plugin

import android.content.res.Resources
import com.android.absbase.AppContext
import com.android.absbase.utils.StreamUtils
import com.android.absbase.utils.TaskRunner
import com.evdarix.deskclock.data.AppState
import com.evdarix.deskclock.event.EventBus
import com.evdarix.deskclock.util.ApkResources

object PluginManager {
    private val builtinPlugins = arrayOf(
        PluginInfo("myclock.alarmclock.timer.bedsideclock.plugin.theme.t2", PluginType.THEME_BUILTIN_ASSETS, configPath = "theme/t2/config.json"),
        PluginInfo("myclock.alarmclock.timer.bedsideclock.plugin.theme.default", PluginType.THEME_BUILTIN_ASSETS, configPath = "config.json"),
    )

    /**
     * Used as the fallback when nothing was saved, even if this plugin's config failed to load, in
     * which case the current entry and theme stay null.
     */
    private val defaultPackage = builtinPlugins[0].packageName
    /**
     * The list and both maps are filled together in init, keyed by package name and kept in load
     * order.
     */
    private val packageNames = ArrayList<String>()
    private val themeEntries = LinkedHashMap<String, ThemeEntry>()
    private val pluginInfos = LinkedHashMap<String, PluginInfo>()

    var currentPackage: String? = null
        private set
    var currentTheme: ThemeResources? = null
        /**
         * Renaming the JVM getter avoids a signature clash with the explicit getCurrentTheme()
         * function below.
         */
        @JvmName("currentTheme") get
        private set
    private var currentEntry: ThemeEntry? = null

    fun register(subscriber: Any) {
        EventBus.register(subscriber)
    }

    fun unregister(subscriber: Any) = EventBus.unregister(subscriber)

    fun init() {

        // A plugin is registered only if its config parses.
        builtinPlugins.forEach {
            val config = loadTheme(it)
            if (config != null) {
                packageNames.add(it.packageName)
                themeEntries[it.packageName] = config
                pluginInfos[it.packageName] = it
            }
        }

        currentPackage = AppState.loadThemePackage()

        // A null or empty saved value both select the default package.
        if (currentPackage.isNullOrEmpty()) {
            currentPackage = defaultPackage
        }

        // A saved package that is not among the loaded entries leaves currentEntry and
        // currentTheme null.
        currentEntry = themeEntries[currentPackage]

        currentTheme = currentEntry?.theme
    }

    fun getCurrentTheme(): ThemeResources? = currentTheme
    fun getPackageNames(): ArrayList<String> = packageNames
    fun getThemeEntries(): LinkedHashMap<String, ThemeEntry> = themeEntries

    fun initAsync() {
        // Runs init on TaskRunner with no delay, so currentTheme may still be null right after
        // this returns.
        TaskRunner.post({
                            init()
                        }, 0L, 3)
    }

    /**
     * Picks the Resources and config asset path for the plugin type, reads that asset as UTF-8
     * JSON into a ThemeEntry, and attaches the Resources and package name to its theme. Built-in
     * asset themes use the app's own Resources with their configPath; APK themes load Resources
     * from apkPath and read config.json. Returns null when no Resources were obtained or when any
     * step throws.
     */
    private fun loadTheme(pluginInfo: PluginInfo): ThemeEntry? {
        val ctx = AppContext.getContext()
        var resources: Resources? = null
        var configPath: String? = null
        when (pluginInfo.type) {
            PluginType.THEME_BUILTIN_ASSETS -> {
                resources = ctx.resources
                configPath = pluginInfo.configPath
            }
            PluginType.THEME_BUILTIN_APK -> {
                if (!pluginInfo.apkPath.isNullOrEmpty()) {
                    resources = ApkResources.loadResources(ctx, pluginInfo.apkPath!!)
                    configPath = "config.json"
                }
            }
            PluginType.THEME_EXTERNAL -> {
                if (!pluginInfo.apkPath.isNullOrEmpty()) {
                    ApkResources.loadResources(ctx, pluginInfo.apkPath!!)
                    configPath = "config.json"
                }
            }
        }
        var themeData: ThemeEntry? = null

        if (resources != null) {
            try {
                val path = configPath
                // A null configPath makes path!! throw, which the catch below turns into a null
                // result, just like a missing asset or bad JSON.
                val configJson = String(StreamUtils.readBytes(resources.assets.open(path!!)), Charsets.UTF_8)
                themeData = ThemeEntry(configJson)
                // Both must be set before the theme resolves anything, because resolveResource
                // returns null without them.
                themeData.theme.resources = resources
                themeData.theme.packageName = pluginInfo.packageName
            } catch (ignored: Exception) {

            }
        }
        return themeData
    }

    /**
     * State is updated before posting, so subscribers that read currentTheme see the new theme. An
     * unknown package name still gets posted and saved, but leaves currentTheme null.
     */
    fun applyTheme(packageName: String) {
        currentPackage = packageName
        currentEntry = themeEntries[packageName]
        currentTheme = currentEntry?.theme
        EventBus.post(ApplyThemeEvent(packageName))
        AppState.saveThemePackage(packageName)
    }

}
