/*
 * Parses a theme's config.json into read-only beans: ThemeBean for the colours and images, and an
 * optional DialBean with its gears and hands. Every field is read once in the constructor with
 * org.json's opt methods, so an absent field takes the default written here instead of failing.
 * Only a missing "theme" object, or a gear entry that is not an object, throws JSONException.
 */
package com.evdarix.deskclock.plugin

import org.json.JSONObject

/**
 * A theme's config.json: {"theme": {...}}. Colours are "#RRGGBB" or resource names; images are
 * resource names. A missing string field reads as "".
 */
class ConfigBean(json: JSONObject) {
    /**
     * getJSONObject throws JSONException when "theme" is absent or is not an object, so the whole
     * bean fails to build.
     */
    val theme = ThemeBean(json.getJSONObject("theme"))

    class ThemeBean(o: JSONObject) {
        /** 0: app drawables, 1: images under path/res, 2: the theme package's drawables. */
        val type = o.optInt("type")
        val path = o.optString("path")
        val name = o.optString("name")
        val textColor = o.optString("textColor")
        val mainTone = o.optString("mainTone")
        val mainToneDark = o.optString("mainToneDark")
        // Defaults to 255, the full alpha value, when absent.
        val drawableDarkAlpha = o.optInt("drawableDarkAlpha", 255)
        val mainBg = o.optString("mainBg")
        val mainBgLight = o.optString("mainBgLight")
        val mainBottomBg = o.optString("mainBottomBg")
        val mainBottomIconAdd = o.optString("mainBottomIconAdd")
        val mainIconMore = o.optString("mainIconMore")
        val mainIconFeedback = o.optString("mainIconFeedback")
        val mainIconSetting = o.optString("mainIconSetting")
        val mainIconClose = o.optString("mainIconClose")
        val mainIconScreenSaver = o.optString("mainIconScreenSaver")
        val mainIconBedside = o.optString("mainIconBedside")
        val iconSwitchOn = o.optString("iconSwitchOn")
        val iconSwitchOff = o.optString("iconSwitchOff")
        val calendarIconLeft = o.optString("calendarIconLeft")
        val calendarIconRight = o.optString("calendarIconRight")
        val calendarIconToday = o.optString("calendarIconToday")
        val calendarMonthBgColor = o.optString("calendarMonthBgColor")
        val calendarTitleDateTextColor = o.optString("calendarTitleDateTextColor")
        val calendarTitleDayTextColor = o.optString("calendarTitleDayTextColor")
        val calendarTitleWeekTextColor = o.optString("calendarTitleWeekTextColor")
        val calendarTitleWeekBgColor = o.optString("calendarTitleWeekBgColor")
        val calendarDayTextColor = o.optString("calendarDayTextColor")
        val calendarDayTextDarkColor = o.optString("calendarDayTextDarkColor")
        val calendarDayTextBrightColor = o.optString("calendarDayTextBrightColor")
        val calendarDayBrightBgColor = o.optString("calendarDayBrightBgColor")
        val calendarDayRedDotColor = o.optString("calendarDayRedDotColor")
        // Null when the config has no "dial" object.
        val dial: DialBean? = o.optJSONObject("dial")?.let { DialBean(it) }
    }

    class DialBean(o: JSONObject) {
        /**
         * optString gives "" rather than null when the key is absent.
         */
        val clockBg: String? = o.optString("clockBg")
        val clockFace: String? = o.optString("clockFace")
        /**
         * Null when there is no "gears" array; otherwise there is one GearBean per element, in
         * array order, and getJSONObject throws if an element is not an object.
         */
        val gears: List<GearBean>? = o.optJSONArray("gears")?.let { a -> (0 until a.length()).map { GearBean(a.getJSONObject(it)) } }
        val pointers: PointersBean? = o.optJSONObject("pointers")?.let { PointersBean(it) }
    }

    /** posX/posY: fractions of the dial size; speed in degrees a second, turning from sAngle to eAngle. */
    class GearBean(o: JSONObject) {
        val resname = o.optString("resname")
        /**
         * Positions default to 0.5, the dial's centre; speed 0 with the default range of 0 to 360
         * leaves the gear still.
         */
        val posX = o.optDouble("posX", 0.5).toFloat()
        val posY = o.optDouble("posY", 0.5).toFloat()
        val speed = o.optDouble("speed", 0.0).toFloat()
        val sAngle = o.optDouble("sAngle", 0.0).toFloat()
        val eAngle = o.optDouble("eAngle", 360.0).toFloat()
    }

    class PointersBean(o: JSONObject) {
        val hour = o.optJSONObject("hour")?.let { PointerBean(it) }
        val minute = o.optJSONObject("minute")?.let { PointerBean(it) }
        val second = o.optJSONObject("second")?.let { PointerBean(it) }
        /**
         * Each hand is optional and is null when its key is absent.
         */
        val center = o.optJSONObject("center")?.let { PointerBean(it) }
    }

    /** x/y: fractions of the dial size where the hand pivots. */
    class PointerBean(o: JSONObject) {
        val resname = o.optString("resname")
        /**
         * The pivot defaults to the centre of the dial, (0.5, 0.5).
         */
        val x = o.optDouble("x", 0.5).toFloat()
        val y = o.optDouble("y", 0.5).toFloat()
    }
}
