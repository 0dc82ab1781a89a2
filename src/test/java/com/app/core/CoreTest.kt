/*
 * Robolectric tests for three core utilities: ProcessList and ProcessInfo reading /proc, the curve
 * of CubicBezierInterpolator(0), and ImageLoader loading a file into an ImageView and then
 * clearing it. The /proc test checks its values against the same files read directly, so it needs
 * a host with a /proc file system.
 */
package com.app.core

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Looper
import android.widget.ImageView
import com.app.core.image.loader.ImageLoader
import com.app.core.system.process.proc.ProcessInfo
import com.app.core.system.process.proc.ProcessList
import com.app.core.util.CubicBezierInterpolator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import android.app.Application
import org.junit.Test
import org.robolectric.annotation.Config
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoreTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun readsThisProcessFromProc() {
        // The JVM's own pid is used because it is sure to be listed under /proc while the test
        // runs.
        val pid = ProcessHandle.current().pid().toString()
        assertTrue(ProcessList.listPids().contains(pid))
        // The "not-a-pid" entry must be dropped, so exactly one ProcessInfo comes back; its scores
        // must match the raw files.
        val info = ProcessInfo.getProcesses(context, listOf(pid, "not-a-pid")).single()
        assertEquals(File("/proc/$pid/oom_score").readText().trim().toInt(), info.oomScore)
        assertEquals(File("/proc/$pid/oom_score_adj").readText().trim().toInt(), info.oomScoreAdj)
        assertTrue(info.cmdline.isNotEmpty())
    }

    @Test
    fun interpolatorStartsAtZeroEndsAtOneAndOvershoots() {
        // The curve must return 0 at 0 and 1 at 1, within 0.01, and rise above 1 at one or more of
        // the 99 inner points.
        val interpolator = CubicBezierInterpolator(0)
        assertEquals(0f, interpolator.getInterpolation(0f), 0.01f)
        assertEquals(1f, interpolator.getInterpolation(1f), 0.01f)
        assertTrue((1..99).any { interpolator.getInterpolation(it / 100f) > 1f })
    }

    @Test
    fun imageLoaderLoadsLocalFileIntoView() {
        val file = File.createTempFile("img", ".png")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val view = ImageView(context)
        var delivered: Drawable? = null
        // override(8) matches the 8x8 source. The listener returns false, so the loader still sets
        // the drawable it delivered into the view.
        ImageLoader.builder().with(context).load(file).override(8).disallowHardwareConfig()
                .listener(object : ImageLoader.ImageCallback<Drawable>() {
                    override fun onResourceReady(resource: Drawable): Boolean {
                        delivered = resource
                        return false
                    }
                }).into(view)
        // The load completes through the main looper only after work off it, so the loop idles the
        // looper and polls for up to 10 s.
        val end = System.currentTimeMillis() + 10_000
        while (view.drawable == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertNotNull(delivered)
        assertTrue(view.drawable === delivered)
        // A load with no source clears the view, leaving its drawable null after the looper is
        // idled.
        ImageLoader.load(context, view)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, view.drawable)
    }
}
