/*
 * Loads a numbered set of rules from JSON: RuleLoader parses the text, creates the subclass by
 * reflection and calls load, which passes each array under "rules" to the subclass's parseRule.
 * Each array holds JSON objects that a Rule filters by process name and user type and merges into
 * one object, later matching objects overriding earlier keys, before the subclass reads its fields
 * from it.
 */
package com.h.h.rules

import android.text.TextUtils
import com.sponsor.ads.AdSdk
import com.app.core.util.AppProcessInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class RuleSet<TConfig : RuleSet.Rule> {
    private var ruleId: Int = 0

    @JvmField
    var rules: ArrayList<TConfig>? = null;

    override fun toString(): String {
        return "id:" + this.ruleId;
    }

    /**
     * Returns false only on a JSONException, and then the partly built list is dropped; a missing
     * or empty "rules" array leaves rules untouched and still returns true. ruleId is set in every
     * case.
     */
    fun load(id: Int, jsonObject: JSONObject): Boolean {
        var result: Boolean = true
        this.ruleId = id
        try {
            var jRules: JSONArray? = jsonObject.optJSONArray("rules")
            if (jRules != null) {
                val count: Int = jRules.length()
                if (count > 0) {
                    val list: ArrayList<TConfig> = ArrayList<TConfig>(count)
                    for (index in 0 until count) {
                        //得到每一个节点
                        val jArray: JSONArray? = jRules.getJSONArray(index)
                        if (jArray == null) continue
                        list.add(this.parseRule(jArray))
                    }
                    this.rules = list
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            result = false
        }

        return result
    }

    protected abstract fun parseRule(jsonArray: JSONArray): TConfig

    abstract class Rule constructor() {
        private var zoneTags: Array<String> = arrayOf()

        private var userType = -1

        /**
         * Without "zc" every process matches. With it, tokens are checked in order: a "~" token
         * whose rest contains the process name rejects at once, any other "~" token accepts for
         * now, and a plain token containing the name accepts at once; e.g. process "app:push"
         * fails "~app:push" but passes "~app:ui". A "utype" of -1 then keeps the match, 0 needs a
         * sponsorship product, 1 needs a non-sponsorship one, other values reject, and an absent
         * utype skips this step.
         */
        private  fun matchesRule(jsonObject: JSONObject) : Boolean {
            var result: Boolean = true
            //配置是否有zc字段
            val zcTags: String? = jsonObject.optString("zc", null)
            // These fields keep the values of the last object checked, not of the merged result.
            this.userType = jsonObject.optInt("utype", -2)
            if (zcTags != null) {
                //获取zc字段配置的zonecode数组
                val zcArray = splitValues(zcTags)
                this.zoneTags = zcArray
                //得到当前process的名字
                val pName = AppProcessInfo.resolveProcessName()
                result = false
                // "~" entries exclude a matching process, plain entries include it
                kotlin.run loop@{
                    zcArray.forEach { t: String ->
                        if (!TextUtils.isEmpty(t)) {
                            if (t.startsWith("~")) {
                                if (t.substring(1).contains(pName!!)) {
                                    result = false
                                    return@loop
                                }
                                result = true
                            } else if (t.contains(pName!!)) {
                                result = true
                                return@loop
                            }
                        }
                    }
                }
            }
            if (this.userType != -2 && result) {
                AdSdk.ensureInitialized()
                val premium = AdSdk.isSponsorshipProduct();
                result = (this.userType == -1 || premium && this.userType == 0 || !premium && this.userType == 1)
            }

            return result;
        }

        /**
         * The first element becomes the base only if it matches, and it is used as is rather than
         * copied, so overrides are written into that element of the input array; otherwise they go
         * into a fresh object. Later matching elements replace keys one by one, their own zc and
         * utype included, and an empty array yields an empty object, leaving subclasses at their
         * defaults.
         */
        protected open fun mergeRules(jsonArray: JSONArray): JSONObject {
            var mergeObject: JSONObject = JSONObject()
            //整合规则，后面的规则会覆盖前面的
            if (jsonArray.length() > 0) {
                //如果第一个就符合条件
                val jObject: JSONObject = jsonArray.optJSONObject(0)
                if (this.matchesRule(jObject)) {
                    //初始化第一个规则为基础规则
                    mergeObject = jObject
                }
            }
            val count: Int = jsonArray.length()
            for (index in 1 until count) {
                //找到对应的对象
                val jObject: JSONObject = jsonArray.optJSONObject(index)
                //如果不符合规则就不管
                if (!this.matchesRule(jObject)) continue
                //遍历每一个属性，然后覆盖
                val keys: Iterator<String?> = jObject.keys()
                while (keys.hasNext()) {
                    val key: String? = keys.next()
                    try {
                        mergeObject.put(key, jObject.opt(key))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            //返回合并好的值
            return mergeObject
        }

        /**
         * Lists declared fields, subclass first and then up the superclasses, as "name:value,"
         * with a trailing comma; fields whose read throws are skipped.
         */
        override fun toString(): String {
            val sb = StringBuffer()
            var clazz: Class<*> = javaClass
            while (clazz != null && clazz != Any::class.java) {
                val fs = clazz.declaredFields
                for (field in fs) {
                    try {
                        val `val` = field[this]
                        sb.append(String.format("%s:%s,", field.name, `val`.toString()))
                    } catch (e: Exception) {
                    }
                }
                clazz = clazz.superclass
            }
            return sb.toString()
        }

        /**
         * Trims the whole string and splits on commas with any surrounding whitespace, dropping
         * trailing empty parts: " a , b," gives [a, b] and "" gives an empty array.
         */
        protected fun splitValues(valueStr: String): Array<String> {
            return valueStr.trim { it <= ' ' }.split("\\s*,\\s*".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
        }
    }

    companion object RuleLoader {
        /**
         * Needs a no-argument constructor; only instantiation and access errors are caught, and
         * load's false result is ignored, so a set whose rules failed to parse is still returned.
         */
        private fun <T : RuleSet<*>> instantiateRule(id: Int, jsonObject: JSONObject, clazz: Class<T>?): T? {
            if (clazz == null)
                return null
            var rule: T? = null
            try {
                rule = clazz?.newInstance()
                rule?.load(id, jsonObject)
            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
            return rule
        }

        /**
         * Returns null for malformed JSON or a null class.
         */
        fun <T : RuleSet<*>> fromJson(id: Int, jsonStr: String, clzz: Class<T>?): T? {
            val jObject: JSONObject = try {
                JSONObject(jsonStr);
            } catch (e: JSONException) {
                e.printStackTrace();
                return null;
            }
            return instantiateRule(id, jObject, clzz)
        }
    }
}
