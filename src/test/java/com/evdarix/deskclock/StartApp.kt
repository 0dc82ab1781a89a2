/*
 * Walks the app the way a device launch would, from the launcher intent through each activity the
 * previous one starts. The main looper is idled three seconds after each so timers and posted
 * starts fire. Only starts inside the app's own package are followed, for at most four activities.
 * The agree tap is tried only when a screen starts nothing by itself. Whatever activity was built
 * last is the one printed and drawn.
 */
package com.evdarix.deskclock

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start: does Android's part. Robolectric creates the Application from the manifest; this starts the
 * launcher activity, then each activity it starts, and prints what the screen shows (and saves it as a PNG
 * under target/). Run it with `mvn -q test -Dtest=StartApp` (the name keeps it out of `mvn test`); with
 * -Dstart.agree=true it taps the first launch's agree button as the user would and goes on to the main screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        // hops++ < 4 is tested before each build, so at most four activities are built even if
        // they keep starting one another.
        var hops = 0
        while (intent != null && hops++ < 4) {
            // The component's class name is loaded by reflection and must be an Activity subclass;
            // the same intent is passed so its extras reach the new activity.
            val next: Activity = Robolectric.buildActivity(Class.forName(intent.component!!.className)
                    .asSubclass(Activity::class.java), intent).setup().get()
            activity = next
            println("== ${next.javaClass.simpleName}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            // A start aimed at another package yields null here and ends the walk.
            intent = shadowOf(app).nextStartedActivity?.takeIf { it.component?.packageName == app.packageName }
            val agree = next.findViewById<View>(R.id.btn_privacy_check)
            // Agree is tapped only when nothing else was started, the button is actually shown and
            // the property is set. The screen's texts are printed first so the privacy screen's
            // content is on record.
            if (intent == null && agree != null && agree.isShown && System.getProperty("start.agree") == "true") {
                printTexts(next.window.decorView, "")
                println("-- tapping agree, as the user would")
                agree.performClick()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
                intent = shadowOf(app).nextStartedActivity?.takeIf { it.component?.packageName == app.packageName }
            }
        }
        val decor = activity!!.window.decorView
        printTexts(decor, "")
        // Both sides are at least 1 because Bitmap.createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File("target/screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to ${out.absolutePath}")
    }

    /**
     * printTexts walks the tree depth first and skips any non-VISIBLE view together with all its
     * children. It prints each TextView, Buttons included, with non-blank text, indented two
     * spaces per level.
     */
    private fun printTexts(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), "$indent  ")
    }
}
