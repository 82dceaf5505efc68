package com.fennerio.player.ui

import android.content.Intent
import com.fennerio.player.*
import com.fennerio.player.utils.SessionManager
import java.io.File
import java.net.ServerSocket
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class CacheRefreshActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val session get() = SessionManager(app)
    private fun cached(name: String) = File(app.cacheDir, "content_cache/$name")

    @Before fun session() = saveSession(app)

    /** Runs the refresh to its end: the clips it played, in order, and the screen it opened. */
    private fun refresh(): Pair<List<String>, Intent> {
        val stale = cached("v12_vod_home.json").apply { parentFile!!.mkdirs(); writeText("stale") }
        val screen = start(CacheRefreshActivity::class.java).get()
        assertFalse(stale.exists())
        savePng(screen, "CacheRefreshActivity")
        val clips = mutableListOf<String>()
        var next: Intent? = null
        waitFor(30_000) {
            screen.clip()?.let { if (clips.lastOrNull() != it) clips += it }
            nextStarted(screen)?.also { next = it } != null
        }
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
        assertTrue(next!!.getBooleanExtra("refresh_completed", false))
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, next!!.flags)
        return clips to next!!
    }

    @Test fun clearsThenWarmsLiveMoviesAndSeriesWithTheirClipsThenHome() {
        val (clips) = refresh()
        assertEquals(listOf(R.raw.tfq_flxr_loading_live, R.raw.tfq_flxr_loading_movies, R.raw.tfq_flxr_loading_series).map(::raw), clips)
        assertEquals(listOf("news", "news", "sports", null), session.getCachedLiveCategories()!!.map { it.anyboxGroupId }) // the bridge's groups
        assertEquals(listOf(1, 2, 3, 4, 5), session.getCachedLiveChannels(null)!!.map { it.num })
        for (file in listOf("v12_vod_home.json", "v12_series_home.json", "v13_vod_home_suggestions.json", "v13_series_home_suggestions.json")) {
            assertTrue(file, cached(file).readText().contains("\"items\":[{"))
        }
        // Blocked words count as whole words only: "Latest" holds "test".
        assertTrue(cached("v12_vod_home.json").readText().let { it.contains("Latest Releases") && it.contains("Rivers of Salt") })
    }

    @Test fun leavingWhileAClipReplaysForItsWarmupStartsNoOtherStep() {
        // Takes connections and never answers, so the live warmup is still running when the clip ends.
        ServerSocket(0).use { silent ->
            System.setProperty("fennerio.stub.url", "http://127.0.0.1:${silent.localPort}")
            try {
                val controller = start(CacheRefreshActivity::class.java)
                val screen = controller.get()
                val first = screen.playerView().player
                waitFor { screen.playerView().player !== first }
                controller.pause().stop().destroy()
                runCatching { waitFor(2_000) { screen.clip() != raw(R.raw.tfq_flxr_loading_live) } }
                assertEquals(raw(R.raw.tfq_flxr_loading_live), screen.clip())
                assertNull(nextStarted(screen))
            } finally {
                System.setProperty("fennerio.stub.url", Stub.url)
            }
        }
    }

    @Test fun unreachableBridgeAndProxyLiveFromTheProviderStillHome() {
        System.setProperty("fennerio.stub.url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        try {
            refresh()
        } finally {
            System.setProperty("fennerio.stub.url", Stub.url)
        }
        assertEquals(listOf("1", "2", "3", "4"), session.getCachedLiveCategories()!!.map { it.categoryId })
        assertTrue(session.getCachedLiveCategories()!!.all { it.anyboxGroupId == null })
        assertEquals(5, session.getCachedLiveChannels(null)!!.size)
        assertFalse(cached("v12_vod_home.json").exists())
    }
}
