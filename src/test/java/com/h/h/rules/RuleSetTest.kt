/*
 * Robolectric test that parses a rule set from JSON and checks how the entries of one rule group
 * merge into a single rule. Entries scoped to a process apply or not depending on the process name
 * that AppProcessInfo resolves, so that name is inserted into the JSON at run time.
 */
package com.h.h.rules

import com.android.absbase.AppContext
import com.app.core.util.AppProcessInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import android.app.Application
import org.junit.Test
import org.robolectric.annotation.Config
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RuleSetTest {
    @Test
    fun mergesMatchingEntriesAndSetsAdTypeFlags() {
        // The process name below is resolved through AppContext, so it must be initialised first.
        AppContext.init(RuntimeEnvironment.getApplication())
        val process = AppProcessInfo.resolveProcessName()
        // One group of six entries: an unscoped base, one for another process, one for this
        // process, one excluding this process with ~, and two with utype values.
        val json = """{"rules":[[
            {"interval":5,"count":2,"atype2":"tc,~zc","style":"3,x","style2":"a:100"},
            {"zc":"other.process","interval":6},
            {"zc":"$process","interval":7},
            {"zc":"~$process","delay":9},
            {"utype":0,"count":3},
            {"utype":1,"switch":1}
        ]]}"""
        // Parses into ExtendedRuleSet; the single group must yield exactly one rule.
        val rule = RuleSet.fromJson(1, json, ExtendedRuleSet::class.java)!!.rules!!.single()
        // The entry for this process overrides the base interval of 5, and the 7 minutes are kept
        // in milliseconds.
        assertEquals(7 * 60_000L, rule.intervalMillis)
        // The delay stays 0 because the entry that excludes this process is not applied.
        assertEquals(0L, rule.delayMillis)
        // The count stays at the base entry's 2 and not the 3 of the utype 0 entry.
        assertEquals(2, rule.count)
        assertEquals(true, rule.isSwitchOn)
        // The test expects the type built from the atype2 flags to equal this sum.
        assertEquals(502 + 8 - 2, rule.adType)
        // style2 lists only the tag a, so a random pick must return it.
        assertEquals("a", rule.pickRandomTag())
        // Text that is not JSON gives null instead of throwing.
        assertNull(RuleSet.fromJson(1, "not json", ExtendedRuleSet::class.java))
    }
}
