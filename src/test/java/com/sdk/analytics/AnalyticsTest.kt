/*
 * Robolectric test that starts Flurry through Analytics.init, logs one event, and looks for that
 * event in the frame files Flurry writes under the app's files folder. Flurry works in the
 * background and posts part of its start-up to the main thread, so the test polls the files while
 * idling the main looper, then cuts the event's attribute block out of the text and looks for each
 * key and value pair.
 */
package com.sdk.analytics

import android.app.Application
import android.os.Looper
import com.android.absbase.AppContext
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
// Flurry keeps its start-up state (and its files' folder) in statics: instrumenting its package gives this
// class a sandbox of its own, so an earlier test's Flurry start in the shared sandbox is not seen here.
@Config(application = Application::class, instrumentedPackages = ["com.flurry.android"])
class AnalyticsTest {

    /** Flurry streams each recorded frame (JSON) into files under files/.fstreaming before any upload. */
    private fun flurryFrames(app: Application) = File(app.filesDir, ".fstreaming").walk().filter { it.isFile }
        .joinToString("\n") { it.readBytes().toString(Charsets.ISO_8859_1) }

    @Test
    fun logEventReachesFlurryWithItsAttributes() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        // The final argument is passed as false.
        Analytics.init(app, "ABCDEFGHIJKLMNOPQRST", false)
        // The form the app's ad listeners use: name, then key, value pairs.
        Analytics.logEvent("dropdown_menu_falid", "unitid", "ad6", "reqerror", "timeout")

        // Flurry stores names and attributes Base64-encoded in its frames.
        fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())
        val name = "\"fl.event.name\":\"${b64("dropdown_menu_falid")}\""
        var frames = ""
        // Polls up to 100 times at 100 ms, about ten seconds, until the event name appears.
        for (i in 0 until 100) {
            frames = flurryFrames(app)
            if (frames.contains(name)) break
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle() // Flurry's start-up posts work to the main thread
        }
        // The text after the name up to the next brace holds the event's attributes; the ""
        // default leaves it empty when the name was never found.
        val event = frames.substringAfter(name, "").substringBefore("}")
        // Failure messages carry the frames or the event text, so a failing run shows what was
        // written.
        assertTrue(frames, event.isNotEmpty())
        assertTrue(event, event.contains("\"${b64("unitid")}\":\"${b64("ad6")}\""))
        assertTrue(event, event.contains("\"${b64("reqerror")}\":\"${b64("timeout")}\""))
    }
}
