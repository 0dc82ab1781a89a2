/*
 * Robolectric tests of the ad cache, a priority-driven loader, daily show counting, the mapping
 * from priority to intent, and banner teardown. TestAd answers synchronously, so each load
 * completes before the next line runs and assertions need no waiting. Before each test, AppContext
 * is bound to the test application, which the code under test reads.
 */
package com.ads.cache

import android.content.Intent
import android.widget.FrameLayout
import com.ads.cache.sdk.base.admob.AdmobBannerAd
import com.ads.config.model.Priority
import com.ads.core.cache.source.AdBaseView
import com.ads.core.cache.source.AdItem
import com.android.absbase.AppContext
import com.android.absbase.utils.PrefsStore
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.NativeExpressAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdCacheTest {
    /** An ad of [type] that answers at once: loaded, or failed when its unit id starts with "fail". */
    class TestAd(private val adType: Int) : AdBaseView() {
        var released = false
        /**
         * The unit id alone decides the outcome: an id starting with fail fails, and any other id
         * loads.
         */
        override fun requestAd() = if (adUnitId.startsWith("fail")) notifyFailed(adUnitId) else notifyLoaded(adUnitId)
        override fun destroyAd(ad: Any?) { released = true }
        override fun getAdType() = adType
    }

    private val cache = AdCache.getInstance()

    @Before
    fun setUp() = AppContext.init(RuntimeEnvironment.getApplication())

    /**
     * Every ad put in the cache has already loaded with unit id u.
     */
    private fun loadedAd(key: String) = TestAd(7).also { it.load("u"); cache.put(key, it) }

    @Test
    fun checkedRemovalKeepsLiveAdUnlessKeepAliveAndExpiryEvicts() {
        val ad = loadedAd("k1")
        // The test expects a checked removal to leave a loaded ad in place unless keepAlive is
        // set. Once keepAlive is set, the entry goes and destroyAd runs.
        cache.remove("k1", true)
        assertSame(ad, cache["k1"])
        ad.keepAlive = true
        cache.remove("k1", true)
        assertNull(cache["k1"])
        assertTrue(ad.released)

        val old = loadedAd("k2")
        assertTrue(cache.isAvailable("k2"))
        // Moving loadTime back past EXPIRE_MILLIS makes the ad stale, so isAvailable reports false
        // and also evicts and releases it.
        old.loadTime -= AdBaseView.EXPIRE_MILLIS + 1
        assertFalse(cache.isAvailable("k2"))
        assertNull(cache["k2"])
        assertTrue(old.released)
    }

    @Test
    fun loader3RecordsEachFailedPriorityAndMovesOn() {
        val failures = ArrayList<String>()
        var loaded: AdItem? = null
        val loader3 = AdLoader3("unit")
        loader3.listener = object : AdListener2 {
            override fun onAdRequested() {}
            override fun onAdLoaded(item: AdItem) { loaded = item }
            override fun onAdFailed(error: String) { failures += error }
            override fun onAdFilled(item: AdItem) {}
            override fun onAdClicked(item: AdItem) {}
            override fun onAdShown(item: AdItem) {}
        }
        val good = TestAd(5).also { it.adListener = loader3 }
        val bad = TestAd(6).also { it.adListener = loader3 }
        loader3.addLoaders(arrayOf(good, bad))
        // Walks every failure reason in order before a success: a null entry, type 0, type 9 with
        // no registered loader, type 5 with an empty unit id, type 6 whose id fails, and finally
        // type 5 with unit id ok.
        loader3.requestIterator = mutableListOf(null, Priority(0, "x"), Priority(9, "x"), Priority(5, ""),
            Priority(6, "fail1"), Priority(5, "ok")).iterator()
        loader3.loadNext()
        assertSame(good, loaded)
        assertSame(good, loader3.ad)
        // Each reason is appended with a trailing bar, and onAdFailed is not called while a later
        // priority still succeeds.
        assertEquals("priority is null|type is unknown|type 9 no register|type 5 unit id is null|fail1|",
            loader3.errors.toString())
        assertTrue(failures.isEmpty())

        loader3.loadNext()
        // Once the iterator is used up, the next loadNext reports all the collected errors once
        // through onAdFailed.
        assertEquals(listOf(loader3.errors.toString()), failures)
    }

    @Test
    fun dailyShowCountStartsOverOnNewDay() {
        val loader = AdLoader2().setPrefix("p").setUnitId("u")
        val callback = AdLoader2.LoaderCallback(loader)
        // The keys are built from the loader's unit id and prefix, so they address the same
        // entries the callback writes.
        val countKey = AdShowStats.key(-1, "u", "p", "", AdShowStats.KEY_SHOW_COUNT)
        val timeKey = AdShowStats.key(-1, "u", "p", "", AdShowStats.KEY_LAST_SHOW_TIME)
        val prefs = PrefsStore.get(AdShowStats.PREFS_NAME)
        callback.onAdShown(TestAd(1))
        callback.onAdShown(TestAd(1))
        assertEquals(2, prefs.getInt(countKey, 0))

        // Setting the last show two days back and dropping the cached counter forces a fresh read,
        // so the next show starts a new day and the count restarts at 1.
        prefs.putLong(timeKey, System.currentTimeMillis() - 2 * 24 * 3600 * 1000L)
        AdShowStats.getInstance().counters.remove(timeKey)
        callback.onAdShown(TestAd(1))
        assertEquals(1, prefs.getInt(countKey, 0))
    }

    @Test
    fun applyPriorityIndexRules() {
        val entries = AdPriorities.getPriorities()
        // The value is a 1-based position: 2 selects entry 1 and writes 2 to out. 7, -1, null and
        // abc all fall back to entry 0 and write 1.
        for ((value, index) in listOf("2" to 1, "7" to 0, "-1" to 0, null to 0, "abc" to 0)) {
            val out = arrayOf("")
            val intent = AdIntents.IntentBuilder(AppContext.getContext(), null).applyPriority(value, out).intent
            assertEquals((index + 1).toString(), out[0])
            assertEquals(entries[index]!!.layoutId, intent.getIntExtra("key_2", 0))
            assertEquals(entries[index]!!.adPriorityId, intent.getIntExtra("key_3", 0))
        }
    }

    @Test
    fun bannerDestroysThePassedViewAndKeepsTheCurrentOne() {
        val context = AppContext.getContext()
        // Each view sits in a parent and has a listener, so the test can check that destroyAd
        // detaches and clears only the view it was given.
        fun shownView() = NativeExpressAdView(context).also { FrameLayout(context).addView(it); it.adListener = object : AdListener() {} }
        val banner = AdmobBannerAd(context)
        val earlier = shownView()
        val current = shownView()
        banner.currentAd = current
        banner.destroyAd(earlier)
        assertNull(earlier.parent)
        assertNull(earlier.adListener)
        assertNotNull(current.parent)
        assertNotNull(current.adListener)
    }
}
