package com.fennerio.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import com.fennerio.player.utils.SessionManager
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The stand-in of stubs/ for every test of the JVM, whichever Robolectric sandbox asks first, with
 * ApiClient pointed at it.
 */
object Stub {
    val url: String by lazy {
        System.getProperty("fennerio.stub.started") ?: StubServer.start().also {
            System.setProperty("fennerio.stub.started", it)
            System.setProperty("fennerio.stub.url", it)
        }
    }
}

/** Tests behind activation begin with a session saved the way SessionManager saves one. */
fun saveSession(context: Context, username: String = "demo", password: String = "demo-pass") {
    SessionManager(context).save(Stub.url, username, password, null, 1893456000L)
}

/** Runs the main looper, moving its clock with real time, until [done] holds. */
fun waitFor(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/** Starts [cls] as on a TV: out of touch mode, so that the D-pad's focus shows. */
fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): ActivityController<T> {
    InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    return Robolectric.buildActivity(cls, intent).setup()
}

/** The screen that [activity] started last, or null. */
fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

/**
 * Saves what [activity] shows, at the 960 x 540 of the design, to target/screens/[name].png. The test
 * class needs @GraphicsMode(GraphicsMode.Mode.NATIVE).
 */
fun savePng(activity: Activity, name: String) {
    val root: View = activity.window.decorView
    root.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 960, 540)
    val bitmap = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    File("target/screens").mkdirs()
    File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
