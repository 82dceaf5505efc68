/*
 * Robolectric tests of the player screen in a 960x540 dp landscape configuration, with a session
 * saved before each test. playFromDetails drives the hand-off from the details screen: it starts
 * DetailsActivity with the caller's extras and waits for the caller's readiness check. It then
 * presses play, captures the Intent that DetailsActivity started and starts PlayerActivity from
 * it. The tests read the playing URI through player() and url(), and look for messages anywhere in
 * the window through shows().
 */
package com.fennerio.player.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.fennerio.player.R
import com.fennerio.player.Stub
import com.fennerio.player.models.VodItem
import com.fennerio.player.nextStarted
import com.fennerio.player.saveSession
import com.fennerio.player.savePng
import com.fennerio.player.start
import com.fennerio.player.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
class PlayerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun session() = saveSession(app)

    /** Presses play in DetailsActivity and starts the player with the Intent it sends. */
    private fun playFromDetails(extras: Intent.() -> Unit, ready: (DetailsActivity) -> Boolean = { true }): PlayerActivity {
        val details = start(DetailsActivity::class.java, Intent(app, DetailsActivity::class.java).apply(extras)).get()
        // The default check passes at once; the series test waits until the episode list has rows
        // before pressing play.
        waitFor { ready(details) }
        details.findViewById<View>(R.id.playButton).performClick()
        var sent: Intent? = null
        // nextStarted is polled until it gives an Intent, and also keeps that Intent in sent, so
        // the loop ends only once sent is set and sent!! below does not throw.
        waitFor { nextStarted(details)?.also { sent = it } != null }
        assertEquals(PlayerActivity::class.java.name, sent!!.component!!.className)
        // The player gets exactly the extras DetailsActivity put in its Intent, so the test covers
        // what DetailsActivity sends as well as how the player reads it.
        return start(PlayerActivity::class.java, sent).get()
    }

    private fun PlayerActivity.player(): Player = findViewById<PlayerView>(R.id.videoLayout).player!!
    /**
     * Null when there is no current item or it has no local configuration, so a waitFor on url()
     * keeps polling until an item is set.
     */
    private fun Player.url() = currentMediaItem?.localConfiguration?.uri?.toString()

    @Test
    fun movieFromDetailsPlaysPausesAndResumes() {
        val player = playFromDetails({ putExtra("type", "movie").putExtra("stream_id", 1001).putExtra("ext", "mp4").putExtra("title", "Harbour Lights") })
        val exo = player.player()
        assertEquals("${Stub.url}/movie/1001.mp4", exo.url())
        assertEquals("Harbour Lights", player.findViewById<TextView>(R.id.playerTitle).text.toString())
        val playPause = player.findViewById<View>(R.id.playPauseButton)
        playPause.requestFocusFromTouch() // a TV has no touch mode: the focus shows
        savePng(player, "Player")
        playPause.performClick()
        assertEquals(false, exo.playWhenReady)
        playPause.performClick()
        assertEquals(true, exo.playWhenReady)
    }

    @Test
    fun episodeFromDetailsPlaysThenTheNextStartsByButtonAndAtTheEnd() {
        val player = playFromDetails({ putExtra("type", "series").putExtra("series_id", 2001).putExtra("title", "North Quay") }) {
            (it.findViewById<RecyclerView>(R.id.episodesRecycler).adapter?.itemCount ?: 0) > 0
        }
        val exo = player.player()
        // The first episode of series 2001 is 3001; the next button then moves to 3002, and the
        // end-of-clip prompt moves to 3003, the first of season 2.
        assertEquals("${Stub.url}/series/3001.mp4", exo.url())
        player.findViewById<View>(R.id.bottomNextButton).performClick()
        waitFor { exo.url() == "${Stub.url}/series/3002.mp4" }
        // After the switch the title shows the episode's name, not the series title passed in the
        // extras.
        assertEquals("Harbour Watch", player.findViewById<TextView>(R.id.playerTitle).text.toString())
        // The one-second clip ends; the prompt offers the first episode of season 2.
        waitFor { player.findViewById<View>(R.id.nextEpisodePrompt).visibility == View.VISIBLE }
        player.findViewById<View>(R.id.nextEpisodePlayButton).performClick()
        waitFor { exo.url() == "${Stub.url}/series/3003.mp4" }
    }

    @Test
    fun mediaItemResolvesItsUrlThroughPlayMovie() {
        // The ext is given in upper case, yet the URL awaited below ends in .mp4, so the ext
        // reaches the URL in lower case.
        val item = VodItem(name = "Rivers of Salt", streamId = 1005, ext = "MP4")
        val player = start(PlayerActivity::class.java, Intent(app, PlayerActivity::class.java).putExtra(PlayerActivity.EXTRA_MEDIA_ITEM, item)).get()
        val exo = player.player()
        waitFor { exo.url() == "${Stub.url}/movie/1005.mp4" }
    }

    @Test
    fun failuresAreShownAsMessages() {
        val unknown = VodItem(name = "Gone", streamId = 9999)
        val movie = start(PlayerActivity::class.java, Intent(app, PlayerActivity::class.java).putExtra(PlayerActivity.EXTRA_MEDIA_ITEM, unknown)).get()
        waitFor { movie.shows("Playback URL unavailable.") }
        // A URL the server does not serve fails in ExoPlayer; before the first episode there is none.
        val episode = start(PlayerActivity::class.java, Intent(app, PlayerActivity::class.java).putExtra("url", "${Stub.url}/series/missing.mp4")
            .putExtra("content_type", "series").putExtra("episode_ids", intArrayOf(3001, 3002))).get()
        waitFor { episode.shows("Playback Error") }
        episode.findViewById<View>(R.id.bottomPreviousButton).performClick()
        assertTrue(episode.shows("No episode there."))
    }

    private fun Activity.shows(text: String): Boolean {
        // has() is true for a TextView whose whole text equals the one sought, or for a ViewGroup
        // with such a view at any depth; && binds tighter than ||, and a partial match does not
        // count.
        fun View.has(): Boolean = this is TextView && this.text.toString() == text || this is ViewGroup && (0 until childCount).any { getChildAt(it).has() }
        // The walk starts at the window's decor view, so views in other windows, such as dialogs,
        // are not seen.
        return window.decorView.has()
    }
}
