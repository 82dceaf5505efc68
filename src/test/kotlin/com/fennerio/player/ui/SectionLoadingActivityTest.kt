/*
 * Robolectric tests that the section loading screen plays the clip for its type and then opens the
 * screen for that type. load() starts the screen from SectionLoadingActivity.intent, reads the
 * clip URI at once through the clip() and raw() helpers of SplashActivityTest.kt, and then waits
 * for the next Intent it starts.
 */
package com.fennerio.player.ui

import android.content.Intent
import com.fennerio.player.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SectionLoadingActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Opens the loading screen for [type]: the clip it plays and the screen it opens after. */
    private fun load(type: String): Pair<String?, Intent> {
        val screen = start(SectionLoadingActivity::class.java, SectionLoadingActivity.intent(app, type)).get()
        val clip = screen.clip()
        var next: Intent? = null
        waitFor { nextStarted(screen)?.also { next = it } != null }
        return clip to next!!
    }

    @Test fun liveClipThenLiveActivity() {
        val (clip, next) = load("live")
        assertEquals(raw(R.raw.tfq_flxr_loading_live), clip)
        assertEquals(LiveActivity::class.java.name, next.component!!.className)
        assertNull(next.getStringExtra("content_type"))
    }

    @Test fun otherTypesOpenContentWithTheirClip() {
        // Worked cases: Series, with a capital, still maps to series, and an unknown type falls
        // back to movies, with the movies clip.
        for ((type, expected) in listOf("Series" to "series", "unknown" to "movies")) {
            val (clip, next) = load(type)
            assertEquals(raw(if (expected == "series") R.raw.tfq_flxr_loading_series else R.raw.tfq_flxr_loading_movies), clip)
            assertEquals(ContentActivity::class.java.name, next.component!!.className)
            assertEquals(expected, next.getStringExtra("content_type"))
        }
    }
}
