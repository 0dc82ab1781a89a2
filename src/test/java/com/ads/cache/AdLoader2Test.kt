/*
 * Robolectric tests for the AdLoader2 waterfall and AdCache. A loader gets a prefix, a chain of
 * steps and a unit id, and is handed to the cache. The cache returns a key at once, runs the steps
 * on the main looper and reports each stage to the loader's listener. The ad filed under that key
 * is then bound twice: by NativeAdViewHolder from an intent that carries only the key, and by
 * SuggestActivity when AdIntents launches it. A second test checks that an unknown unit and a
 * missing unit id both end in a failure callback.
 */
package com.ads.cache

import android.widget.TextView
import com.ads.core.cache.source.AdBaseView
import com.ads.core.cache.source.AdItem
import com.all.`in`.one.R
import com.android.absbase.AppContext
import com.android.absbase.ui.activity.SuggestActivity
import com.android.absbase.ui.view.NativeAdViewHolder
import com.google.android.gms.ads.formats.NativeContentAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdLoader2Test {
    /**
     * Holds the listener's callbacks in the order they arrive, so a test can assert the whole
     * sequence; a failure is stored with its error text after a colon.
     */
    private val heard = ArrayList<String>()
    private val listener = object : AdListener2 {
        override fun onAdRequested() { heard += "request" }
        override fun onAdLoaded(item: AdItem) { heard += "loaded" }
        override fun onAdFailed(error: String) { heard += "failed:$error" }
        override fun onAdFilled(item: AdItem) { heard += "fill" }
        override fun onAdClicked(item: AdItem) { heard += "click" }
        override fun onAdShown(item: AdItem) { heard += "show" }
    }

    @Before
    fun setUp() {
        // AppContext.getContext() is read later by the test and by the loaders, so AppContext is
        // initialised before anything else runs.
        AppContext.init(RuntimeEnvironment.getApplication())
        // The cache outlives a test: drop what an earlier test's menu request filed under this key.
        AdCache.getInstance().remove("dropdown_menu_ad6_-1", false)
    }

    /** The menu's request for ad6: the cache step fails, AdMob (stand-in) fills, the view binds it. */
    @Test
    fun requestWalksWaterfallToNetworkAndBindsAd() {
        val context = AppContext.getContext()
        // Each add…Loader call appends one step to the waterfall in call order, and setUnitId
        // fixes which unit every step asks for.
        val loader = AdLoader2().setPrefix("dropdown_menu").addTimedLoader(context).addRetryLoader(context)
            .addBackupAdLoader(context).addFallbackLoader(context).addLastLoader(context).setUnitId("ad6")
        loader.listener = listener
        // prepareRequest returns the key before any step has run, which is why the loader is not
        // yet ready on the next line.
        val key = AdCache.getInstance().prepareRequest(loader)
        assertFalse(loader.isReady())
        // Idling the main looper runs the queued waterfall steps to the end, after which the
        // loader reports ready.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(loader.isReady())

        // The key joins the prefix, the unit id and -1 with underscores, so the key cleared in
        // setUp matches this request.
        assertEquals("dropdown_menu_ad6_-1", key)
        // A step that fails inside the waterfall is not passed on: the listener hears only the
        // request, the load and the fill.
        assertEquals(listOf("request", "loaded", "fill"), heard)
        val ad = AdCache.getInstance()[key] as AdBaseView
        assertEquals(23, ad.type)
        assertTrue(AdCache.getInstance().isAvailable(key))

        val holder = NativeAdViewHolder.create(R.layout.sc_layout_style)
        // The intent carries the key and a null ad, so the holder must fetch the ad from AdCache
        // by key; true means it bound one.
        assertTrue(holder.handleIntent(AdIntents.toIntent(unitId = key, ad = null)))
        val actions = holder.adView.adViewInterface
        assertEquals("admob-native-ad6", actions.titleView!!.text.toString())
        assertEquals("Sponsored", actions.descView!!.text.toString())
        assertEquals("Learn more", (actions.downloadButton as TextView).text.toString())
        assertSame(ad, actions.nativeAdObject)
        // The AdMob ad wraps the bound layout in the network's own ad view.
        val shown = holder.createView()
        assertTrue(shown is NativeContentAdView)
        assertSame(shown, holder.adView.parent)

        // Launched as the dialog does: the ad screen binds the same cached ad.
        assertTrue(AdIntents.IntentBuilder(context, SuggestActivity::class.java).setUnitId(key).launch(context, null))
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // setup takes the activity through create, start and resume, and isFinishing staying false
        // shows the screen kept the ad it found under the key.
        val screen = Robolectric.buildActivity(SuggestActivity::class.java, started).setup().get()
        assertFalse(screen.isFinishing)
        assertEquals("admob-native-ad6", screen.findViewById<TextView>(R.id.ad_tv_title).text.toString())
    }

    @Test
    fun unknownUnitFailsWithEmptyWaterfall() {
        // No steps are added, so the waterfall is empty: the request is still reported, then a
        // failure with empty error text.
        val loader = AdLoader2().setPrefix("p").setUnitId("nope")
        loader.listener = listener
        AdLoader2.load(loader)
        assertEquals(listOf("request", "failed:"), heard)
        // A loader with no unit id fails with the text "unit id is null"; only the last callback
        // is checked, so whether a request was heard first is left open.
        AdLoader2.load(AdLoader2().also { it.listener = listener })
        assertEquals("failed:unit id is null", heard.last())
    }
}
