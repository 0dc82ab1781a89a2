/*
 * Robolectric tests for the absbase helpers: the file logger, the two broadcast receivers with
 * their static listener lists, RoundImageView and RatingBar drawing, and binding a bare Facebook
 * native ad taken from AdCache. The drawing tests use native graphics mode, so pixels read back
 * from a bitmap come from real rendering. Each test builds its own objects from the shared
 * application context. Tests that reach AppContext or the ad cache initialise AppContext first.
 */
package com.android.absbase

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import com.all.`in`.one.R
import com.android.absbase.helper.logging.FileLogger
import com.android.absbase.helper.logging.LogConfig
import com.android.absbase.helper.logging.LogLevel
import com.android.absbase.receiver.CloseSystemDialogsWatcherReceiver
import com.android.absbase.receiver.InstalledReceiver
import com.android.absbase.ui.view.NativeAdViewHolder
import com.android.absbase.ui.view.RatingBar
import com.android.absbase.ui.view.RoundImageView
import com.ads.cache.AdCache
import com.ads.cache.AdIntents
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.NativeAd
import org.robolectric.shadows.ShadowLooper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.app.Application
import org.junit.Test
import org.robolectric.annotation.Config
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AbsbaseTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun fileLoggerWritesLineToTodaysFolderOnFlush() {
        // A fresh temporary directory keeps this run's day folders apart from any other logs.
        val dir = Files.createTempDirectory("logs").toFile()
        // The flush interval is 60 s, so the timer cannot write during the test and only the
        // explicit flush does.
        val logger = FileLogger(LogConfig(dir, flushInterval = 60_000))
        logger.log(LogLevel.Info, "Tag", "hello file")
        logger.flush()
        // The logger files lines under a folder named for the current date in yyyy-MM-dd form, and
        // the test rebuilds that name from today's date.
        val dayDir = File(dir, SimpleDateFormat("yyyy-MM-dd").format(Date()))
        // The test does not assume the write is done when flush returns: it polls the day folder
        // every 20 ms for up to 5 s.
        val end = System.currentTimeMillis() + 5_000
        fun text() = dayDir.listFiles()?.joinToString("") { it.readText() } ?: ""
        while (!text().contains("hello file") && System.currentTimeMillis() < end) Thread.sleep(20)
        // A written line must carry the level letter as "I/" and the tag in square brackets before
        // the message.
        assertTrue(text(), text().contains("I/") && text().contains("[Tag] hello file"))
    }

    @Test
    fun receiversNotifyListeners() {
        AppContext.init(context)
        val heard = mutableListOf<String>()
        CloseSystemDialogsWatcherReceiver.addListener(object : CloseSystemDialogsWatcherReceiver.Listener {
            override fun onHomeKey() { heard += "home" }
            override fun onRecentApps() { heard += "recent" }
        })
        // The "reason" extra picks the callback: "homekey" calls onHomeKey and "recentapps" calls
        // onRecentApps. Broadcasts are delivered on the main looper, so it is idled before the
        // list is checked.
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"))
        org.robolectric.shadows.ShadowLooper.idleMainLooper()

        val packages = object : InstalledReceiver.Listener {
            override fun onPackageRemoved(pkg: String) { heard += "-$pkg" }
            override fun onPackageAdded(pkg: String) { heard += "+$pkg" }
        }
        InstalledReceiver.addListener(packages)
        // onReceive is called directly, so no registration is needed; the package name comes from
        // the data URI after "package:".
        val receiver = InstalledReceiver()
        receiver.onReceive(context, Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:a.b")))
        receiver.onReceive(context, Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:c.d")))
        assertEquals(listOf("home", "recent", "+a.b", "-c.d"), heard)
        // Once the listener is removed it must not hear the next add, so the list stays at four
        // entries.
        InstalledReceiver.removeListener(packages)
        receiver.onReceive(context, Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:e.f")))
        assertEquals(4, heard.size)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun roundImageViewDrawsAsItsAttributesSay() {
        // render builds a RoundImageView with one attribute, fills it with a 4x4 red bitmap, and
        // lays it out and draws it at exactly 60x60, so the corners and centre can be probed.
        fun render(attr: Int, value: String = "true"): Bitmap {
            val attrs = Robolectric.buildAttributeSet().addAttribute(attr, value).build()
            val view = RoundImageView(context, attrs)
            val red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            view.setImageDrawable(BitmapDrawable(context.resources, red))
            view.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 60, 60)
            return Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        }
        // For the circle, the centre is red. Pixel (6,6) is about 33.9 px from the centre (30,30),
        // which is beyond the radius of 30, so it is transparent.
        val circle = render(R.attr.lockIsCircle)
        assertEquals(Color.RED, circle.getPixel(30, 30))
        assertEquals(0, Color.alpha(circle.getPixel(6, 6)))
        // With only the top-left corner left square, pixel (0,0) stays red, while the rounded
        // bottom-right corner clears (59,59).
        val squareTopLeft = render(R.attr.lockTopLeftNotRound)
        assertEquals(Color.RED, squareTopLeft.getPixel(0, 0))
        assertEquals(0, Color.alpha(squareTopLeft.getPixel(59, 59)))
        // A 20dp radius is at least 20 px. Pixel (3,3) lies about 24 px from that arc's centre at
        // (20,20), so it is cut away.
        val wideCorners = render(R.attr.lockRoundRadius, "20dp")
        assertEquals(0, Color.alpha(wideCorners.getPixel(3, 3)))
        assertEquals(Color.RED, wideCorners.getPixel(30, 30))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun ratingBarScalesEachWholeStarIntoItsSquare() {
        // A RatingBar with default attributes is measured and laid out at exactly 200x40 before it
        // is drawn.
        val bar = RatingBar(context)
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 200, 40)
        val shot = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888).also { bar.draw(Canvas(it)) }
        // Stars are 36 px squares from x = 2; a star drawn unscaled would end near x = 26.
        val firstStarRight = (2 until 38).last { x -> (0 until 40).any { y -> Color.alpha(shot.getPixel(x, y)) > 0 } }
        assertTrue("star ends at $firstStarRight", firstStarRight >= 34)
    }

    @Test
    fun bareNativeAdFromCacheIsBoundClickableWithChoices() {
        AppContext.init(context)
        var clicks = 0
        // The NativeAd is loaded and the looper idled so its load callbacks have run before the ad
        // goes into the cache.
        val ad = NativeAd(context, "fb-unit")
        ad.setAdListener(object : AdListener {
            override fun onError(ad: Ad, error: AdError) {}
            override fun onAdLoaded(ad: Ad) {}
            override fun onAdClicked(ad: Ad) { clicks++ }
            override fun onLoggingImpression(ad: Ad) {}
        })
        ad.loadAd()
        ShadowLooper.idleMainLooper()
        // The raw NativeAd is cached under its own key without AdLoader2, so the holder has to
        // bind a bare network ad.
        AdCache.getInstance().put("bare_fb", ad)
        val holder = NativeAdViewHolder.create(R.layout.sc_layout_style)
        assertTrue(holder.handleIntent(AdIntents.toIntent(unitId = "bare_fb", ad = null)))
        val actions = holder.adView.adViewInterface
        assertTrue(actions.choicesContainer!!.getChildAt(0) is AdChoicesView)
        // One tap on the download button must reach the ad's own listener exactly once, which
        // shows the holder registered that view for clicks with the ad.
        actions.downloadButton!!.performClick()
        assertEquals(1, clicks)
    }
}
