/*
 * Resolves one theme's named colors and drawables against the Resources and package name assigned
 * by the loader, and builds its clock dial. Lookups go through resolveResource, which checks a
 * weak cache keyed by type and name before calling a resolver lambda. The drawable resolver is
 * chosen once, from themeData.type, when the object is constructed. buildDial turns the dial
 * config into a DialPainter with optional gears and analog pointers. resources and packageName
 * must be set before any lookup.
 */
package com.evdarix.deskclock.plugin

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import com.android.absbase.AppContext
import com.android.absbase.utils.DebugUtils
import com.evdarix.deskclock.plugin.clockface.AnalogClockPainter
import com.evdarix.deskclock.plugin.clockface.ClockPainter
import com.evdarix.deskclock.plugin.clockface.DialPainter
import com.evdarix.deskclock.plugin.clockface.GearPainter
import com.evdarix.deskclock.plugin.clockface.PointerData
import com.evdarix.deskclock.util.ImageLoader
import com.evdarix.deskclock.util.ResourceLookup
import java.lang.ref.WeakReference

class ThemeResources(val themeData: ConfigBean.ThemeBean) {
    var resources: Resources? = null
        set(value) {
            field = value
        }
    var packageName: String? = null
        set(value) {
            field = value
        }
    /**
     * Weak references let cached values be collected; a key looks like "color_accent".
     */
    private val resourceCache = LinkedHashMap<String, WeakReference<Any>>()

    private val stringResolver = { resname: String, resources: Resources, packageName: String ->
        ResourceLookup.string(resname, resources, packageName)
    }

    /**
     * A name such as "#FF0000" is parsed directly, and Color.parseColor throws on a malformed
     * value. Any other name is looked up in the theme package.
     */
    private val colorResolver = { resname: String, resources: Resources, packageName: String ->
        if (resname.startsWith("#")) {
            Color.parseColor(resname)
        } else {
            ResourceLookup.color(resname, resources, packageName)
        }
    }

    private var cachedDial: ClockPainter? = null

    /**
     * Returns null if no drawable resolver was set or if the lookup gives something other than a
     * Drawable.
     */
    fun getDrawable(resname: String): Drawable? {
        return resolveResource("drawable", resname, resources, packageName, drawableResolver) as? Drawable
    }

    /**
     * Assigned by the init block for types 0, 1 and 2. For any other type it stays null.
     */
    private var drawableResolver: ((String, Resources, String) -> Any?)? = null

    fun getColor(resname: String): Int = resolveColor(resname)

    /**
     * Both getColor and this method fall back to -1 when a color is missing.
     */
    fun getColorOrDefault(resname: String): Int = resolveColor(resname, -1)

    /**
     * Passing another Resources or package skips the cache; a missing or non-Int result returns
     * defaultValue.
     */
    fun resolveColor(resname: String, defaultValue: Int = -1, res: Resources? = resources, pkg: String? = packageName): Int =
        resolveResource("color", resname, res, pkg, colorResolver) as? Int ?: defaultValue

    private fun resolveResource(type: String, resname: String, res: Resources?, pkg: String?, resolver: ((String, Resources, String) -> Any?)?): Any? {
        // In debug builds bad arguments throw; otherwise the result is null.
        if (type.isEmpty() || pkg.isNullOrEmpty() || res == null) {
            if (DebugUtils.isDebug()) throw RuntimeException("Invalid parameter")
            return null
        }
        if (resname.isBlank()) {
            return null
        }
        // Only resources of this theme's own package are cached
        val isSame = pkg == packageName
        val key = "${type}_${resname}"
        // A cleared reference yields null and triggers a fresh lookup. Only non-null results are
        // cached, so failed names are retried on every call.
        var result = if (isSame) resourceCache[key]?.get() else null
        if (result == null && resolver != null) {
            result = resolver.invoke(resname, res, pkg)
            if (isSame && result != null) {
                resourceCache[key] = WeakReference(result)
            }
        }
        return result
    }

    /**
     * Returns null when resources, packageName or the dial config is missing. Otherwise the
     * painter is built from the theme's current resources.
     */
    fun buildDial(): ClockPainter? = when {
        cachedDial != null -> cachedDial
        resources != null && packageName != null && themeData.dial != null -> {
            themeData.dial!!.let { dial ->
                val res = resources!!
                val pkg = packageName!!
                val dialPainter = DialPainter(res, pkg)
                dialPainter.clockBg = dial.clockBg ?: ""
                dialPainter.clockFace = dial.clockFace ?: ""

                val gearList = ArrayList<GearPainter>()

                dial.gears?.forEach {
                    gearList.add(GearPainter(it.resname, it.posX, it.posY, it.speed, it.sAngle, it.eAngle, res, pkg))
                }

                // An empty or absent gear list leaves the painter's gears unset.
                if (gearList.size > 0) {
                    dialPainter.gears = gearList.toTypedArray()
                }

                if (dial.pointers != null) {
                    // Missing pointer names become "" and missing coordinates become 0.
                    val pointerData = PointerData(dial.pointers?.hour?.resname ?: "", dial.pointers?.hour?.x ?: 0.0f, dial.pointers?.hour?.y ?: 0.0f, dial.pointers?.minute?.resname
                        ?: "", dial.pointers?.minute?.x ?: 0.0f, dial.pointers?.minute?.y ?: 0.0f, dial.pointers?.second?.resname
                        ?: "", dial.pointers?.second?.x ?: 0.0f, dial.pointers?.second?.y
                        ?: 0.0f, dial.pointers?.center?.resname ?: "")
                    dialPainter.pointers = AnalogClockPainter(pointerData, res, pkg)
                }
                dialPainter
            }
        }
        else -> null
    }

    /**
     * Static forms of the lookups, callable from Java without going through a companion instance.
     */
    companion object {
        @JvmStatic
        fun getDrawable(theme: ThemeResources, resname: String): Drawable? = theme.getDrawable(resname)

        @JvmStatic
        fun resolveColor(theme: ThemeResources, resname: String): Int = theme.resolveColor(resname)
    }

    /**
     * Kotlin runs initializers in textual order, so this block must come after drawableResolver's
     * declaration, or its null initializer would overwrite the choice made here.
     */
    init {
        when (themeData.type) {
            // Type 0 ignores the theme package and looks the name up under the app's own package
            // name.
            0 -> drawableResolver = { resname: String, resources: Resources, packageName: String ->
                ResourceLookup.drawable(resname, resources, AppContext.getPackageName())
            }
            // Type 1 loads files under themeData.path: "dial" becomes "<path>/res/dial.png", while
            // "dial.webp" keeps its extension.
            1 -> drawableResolver = { resname: String, resources: Resources, packageName: String ->
                val path = if (!resname.contains(".")) {
                    "${themeData.path}/res/$resname.png"
                } else {
                    "${themeData.path}/res/$resname"
                }
                ImageLoader.loadDrawable(path, resources, packageName)
            }
            2 -> drawableResolver = { resname: String, resources: Resources, packageName: String ->
                ResourceLookup.drawable(resname, resources, packageName)
            }
        }
    }
}
