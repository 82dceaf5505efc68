/*
 * Robolectric tests of the splash screen, plus top-level helpers that SectionLoadingActivityTest
 * also uses to read the clip a screen plays. next() waits for the splash to start its next screen
 * and checks that the splash is finishing and that the Intent's flags are exactly clear task and
 * new task. It returns the elapsed uptime together with that Intent. The intro must end on its own
 * in under 4500 ms and, with no session saved, open activation. A paused intro must wait for the
 * 4500 ms fallback and, with a session, open home.
 */
package com.fennerio.player.ui

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.ViewGroup
import androidx.media3.ui.PlayerView
import com.fennerio.player.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The clip screens' PlayerView (the one child of their root FrameLayout). */
internal fun Activity.playerView() = (findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as PlayerView

/** The uri the screen's ExoPlayer was given. */
internal fun Activity.clip() = playerView().player?.currentMediaItem?.localConfiguration?.uri?.toString()

/**
 * The URI of a raw resource of this package, by its numeric id, in the form the clip() values are
 * compared with.
 */
internal fun raw(id: Int) = "android.resource://com.fennerio.player/$id"

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Runs the splash until it opens a screen; the main clock's ms it took and the screen's intent. */
    private fun Activity.next(): Pair<Long, Intent> {
        val t0 = SystemClock.uptimeMillis()
        var next: Intent? = null
        waitFor { nextStarted(this)?.also { next = it } != null }
        assertTrue(isFinishing)
        // The whole flag set is compared, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, next!!.flags)
        return SystemClock.uptimeMillis() - t0 to next!!
    }

    @Test fun introPlaysToItsEndThenActivationWithoutSession() {
        val splash = start(SplashActivity::class.java).get()
        assertEquals(raw(R.raw.tfq_flxr_intro), splash.clip())
        savePng(splash, "SplashActivity")
        val (ms, next) = splash.next()
        assertTrue("the clip's end, not the fallback: $ms ms", ms < 4_500)
        assertEquals(ActivationActivity::class.java.name, next.component!!.className)
    }

    @Test fun stalledIntroFallsBackToHomeAfter4500msWithSession() {
        saveSession(app)
        val splash = start(SplashActivity::class.java).get()
        splash.playerView().player!!.pause() // the clip never ends
        val (ms, next) = splash.next()
        assertTrue("$ms ms", ms in 4_500..4_700)
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
    }
}
