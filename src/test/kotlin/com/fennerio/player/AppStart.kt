package com.fennerio.player

import android.app.Activity
import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: Robolectric stands in for the Android host. It starts the stand-in servers of stubs/,
 * points the app at them, starts App and the launcher activity of the manifest, then each activity
 * that the app starts in turn, running the main looper through the screens' timers, and saves a PNG
 * of each screen under target/screens/. Run it with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class AppStart {

    @Test
    fun start() {
        println("stand-ins at ${Stub.url}")
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var count = 0
        while (intent != null && count < 10) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            var next: Intent? = null
            val end = System.currentTimeMillis() + 8_000
            // The host's clock runs with real time; a screen is done when it starts another or stays.
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
                next = shadowOf(activity).nextStartedActivity
            }
            val name = "${++count}-${activity.javaClass.simpleName}"
            savePng(activity, name)
            println("screen $name -> ${next?.component?.shortClassName ?: "stays"}")
            intent = next
        }
    }
}
