/*
 * Robolectric tests that open DetailsActivity with the extras a movie or series card passes, wait
 * for its asynchronous loads from the server at Stub.url, and check the header it renders and the
 * PlayerActivity intent it starts. They also check the favourite preferences and the side
 * navigation. The movie and series helpers build the opening intents, and player() turns the next
 * started intent into a checked PlayerActivity launch. A @Before saves a session, so every test
 * opens the page logged in. The last test points the app at a local HttpServer through the
 * fennerio.stub.url property, then restores Stub.url and stops the server in finally.
 */
package com.fennerio.player.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennerio.player.R
import com.fennerio.player.Stub
import com.fennerio.player.models.VodItem
import com.fennerio.player.nextStarted
import com.fennerio.player.saveSession
import com.fennerio.player.savePng
import com.fennerio.player.start
import com.fennerio.player.waitFor
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Runs on a 960x540 landscape mdpi configuration with native graphics, so the views are really
 * laid out and drawn at that size.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class DetailsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun session() {
        saveSession(app)
    }

    /**
     * Opens a movie page the way a card would: the title extra carries a "(2025)" suffix that the
     * page is expected to drop, and the empty image extra means a poster can only come from the
     * details load.
     */
    private fun movie(id: Int = 1001) = start(DetailsActivity::class.java, Intent(app, DetailsActivity::class.java)
        .putExtra("type", "movie").putExtra("stream_id", id).putExtra("ext", "MP4")
        .putExtra("title", "Harbour Lights (2025)").putExtra("plot", "From the card").putExtra("image", "")).get()

    private fun series(id: Int) = start(DetailsActivity::class.java, Intent(app, DetailsActivity::class.java)
        .putExtra("type", "series").putExtra("series_id", id).putExtra("title", "North Quay")).get()

    private fun DetailsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Polls until the activity has started another one and keeps that intent. It then fails unless
     * the intent targets PlayerActivity; the !! holds once the loop has ended with started set.
     */
    private fun DetailsActivity.player(): Intent {
        var started: Intent? = null
        waitFor { nextStarted(this)?.also { started = it } != null }
        assertEquals(PlayerActivity::class.java.name, started!!.component!!.className)
        return started!!
    }

    @Test
    fun movieShowsExtrasThenProxyDetailsAndPlays() {
        val unknown = movie(4242) // the stand-in has no such movie: the header from the extras stays
        // The year suffix of the title extra is gone and a "movie" type is labelled VOD, even
        // though no details ever arrive for id 4242.
        assertEquals("Harbour Lights", unknown.text(R.id.title))
        assertEquals("VOD", unknown.text(R.id.typeLabel))
        assertEquals("From the card", unknown.text(R.id.desc))

        val a = movie()
        // The cast line turns visible only once the details answer has been applied, so the
        // assertions below see server data instead of the extras.
        waitFor { a.findViewById<View>(R.id.castText).visibility == View.VISIBLE }
        assertEquals("A lighthouse keeper's daughter comes home for one last winter.", a.text(R.id.desc))
        // A 7.4 out of 10 rating is drawn as three filled stars out of five, followed by the
        // figure itself.
        assertEquals("★★★☆☆  7.4/10", a.text(R.id.ratingText))
        assertEquals("2025  •  Drama  •  01:42:00  •  Ireland", a.text(R.id.metaText))
        assertEquals("Director: Maeve Doyle", a.text(R.id.directorText))
        assertEquals("Cast: Ana Ruiz, Tom Brennan", a.text(R.id.castText))
        waitFor { a.findViewById<android.widget.ImageView>(R.id.poster).drawable != null }
        // Once loaded, the play button holds focus, so the remote's select key acts on it first.
        assertTrue(a.findViewById<View>(R.id.playButton).isFocused)
        savePng(a, "DetailsActivity-movie")

        a.findViewById<View>(R.id.playButton).performClick()
        val play = a.player()
        // The stream URL is built from the id 1001 and the "MP4" extension extra in lower case,
        // giving /movie/1001.mp4.
        assertEquals("${Stub.url}/movie/1001.mp4", play.getStringExtra("url"))
        assertEquals("Harbour Lights", play.getStringExtra("title"))
        assertEquals("vod", play.getStringExtra("content_type"))
        assertEquals("${Stub.url}/media/movie.png", play.getStringExtra("image"))
    }

    @Test
    fun seriesListsEpisodesAndPlaysThem() {
        val a = series(2001)
        // The episode heading reads something else until the series info arrives, so the test
        // waits for the "Seasons" prefix before it checks the count.
        waitFor { a.text(R.id.episodesTitle).startsWith("Seasons") }
        assertEquals("Seasons & Episodes • 2 seasons", a.text(R.id.episodesTitle))
        assertEquals("SERIES", a.text(R.id.typeLabel))
        assertEquals("A harbour police unit and a summer of smuggling.", a.text(R.id.desc))

        // On a series, play starts the first episode, 3001.
        a.findViewById<View>(R.id.playButton).performClick()
        assertEquals("${Stub.url}/series/3001.mp4", a.player().getStringExtra("url"))

        val recycler = a.findViewById<RecyclerView>(R.id.episodesRecycler)
        waitFor { recycler.findViewHolderForAdapterPosition(1) != null }
        // Clicking the second episode row hands the player index 1 together with parallel id,
        // title and extension arrays for all three episodes.
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val play = a.player()
        assertEquals("${Stub.url}/series/3002.mp4", play.getStringExtra("url"))
        assertEquals("Harbour Watch", play.getStringExtra("title"))
        assertEquals("series", play.getStringExtra("content_type"))
        assertEquals(1, play.getIntExtra("episode_index", -1))
        assertArrayEquals(intArrayOf(3001, 3002, 3003), play.getIntArrayExtra("episode_ids"))
        assertArrayEquals(arrayOf("Low Tide", "Harbour Watch", "Cold Front"), play.getStringArrayExtra("episode_titles"))
        assertArrayEquals(arrayOf("mp4", "mp4", "mp4"), play.getStringArrayExtra("episode_exts"))
    }

    @Test
    fun favouriteIsSavedWhereContentReadsIt() {
        val a = movie()
        val button = a.findViewById<TextView>(R.id.favoriteButton)
        // Favourites live in two stores keyed "vod:<stream id>": one holds a boolean flag per item
        // and the other a JSON map of whole VodItems. The items lambda re-reads the map on each
        // call.
        val flags = app.getSharedPreferences("fennerio_details_favorites", 0)
        val items = { Gson().fromJson<Map<String, VodItem>>(app.getSharedPreferences("fennerio_details_favorite_items", 0).getString("items", null), object : TypeToken<Map<String, VodItem>>() {}.type) }

        button.performClick()
        assertEquals("✓", button.text.toString())
        assertEquals(true, flags.getBoolean("vod:1001", false))
        val item = items()["vod:1001"]!!
        assertEquals(1001, item.streamId)

        // A second click clears the flag and the map entry. The map is left stored as an empty
        // object, which items() can read back as an empty map.
        button.performClick()
        assertEquals("+", button.text.toString())
        assertEquals(false, flags.getBoolean("vod:1001", true))
        assertTrue(items().isEmpty())
    }

    @Test
    fun sideNavigationOpensEachSection() {
        val a = movie()
        // Each side button is paired with the short class name of the screen it opens and its
        // content_type or section_type extra. "null" means neither extra is set, and Categories
        // opens ContentActivity with "movie".
        val expected = listOf(
            R.id.sideHomeButton to "HomeActivity:null",
            R.id.sideMoviesButton to "ContentActivity:movies",
            R.id.sideSeriesButton to "ContentActivity:series",
            R.id.sideLiveButton to "SectionLoadingActivity:live",
            R.id.sideCategoriesButton to "ContentActivity:movie",
            R.id.sideSettingsButton to "SettingsActivity:null",
        )
        for ((id, screen) in expected) {
            a.findViewById<View>(id).performClick()
            val next = nextStarted(a)!!
            val extra = next.getStringExtra("content_type") ?: next.getStringExtra("section_type")
            assertEquals(screen, "${next.component!!.shortClassName.substringAfterLast('.')}:$extra")
        }
        // Once the side buttons have been used, the details page is finishing.
        assertTrue(a.isFinishing)
    }

    /** Seasons in numeric order, episodes by number (unnumbered last), each episode once. */
    @Test
    fun episodesAreOrderedBySeasonThenNumberWithoutDuplicates() {
        // Example of the ordering rules: seasons 1, 2, 10 sort numerically, giving 11, 12 (the
        // repeated 11 is dropped), then 21, 22, then unnumbered 20. Season 10 gives 10 and the
        // id-less episode as -1, whose copy is dropped. Specials keeps no episode, since 21 was
        // already seen, yet it still counts as the fourth season.
        val episodes = """{"info":{"name":"Order"},"episodes":{
            "10":[{"id":10,"episode_num":1},{"episode_num":2,"title":"No id"},{"episode_num":2,"title":"No id"}],
            "2":[{"id":22,"episode_num":2},{"id":20},{"id":21,"episode_num":1}],
            "1":[{"id":12,"episode_num":2},{"id":11,"episode_num":1},{"id":11,"episode_num":1,"title":"again"}],
            "Specials":[{"id":21,"episode_num":1}]}}"""
        // Port 0 lets the system pick a free port. Requests asking for get_series_info get the
        // JSON above, and any other request gets a fixed stream URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = (if ("get_series_info" in ex.requestURI.query) episodes else """{"url":"http://127.0.0.1/e.mp4"}""").toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        // Points the app at this server, so series 77 loads the test's own episode data.
        System.setProperty("fennerio.stub.url", "http://127.0.0.1:${server.address.port}")
        try {
            val a = series(77)
            waitFor { a.text(R.id.episodesTitle).startsWith("Seasons") }
            assertEquals("Seasons & Episodes • 4 seasons", a.text(R.id.episodesTitle))
            a.findViewById<View>(R.id.playButton).performClick()
            assertArrayEquals(intArrayOf(11, 12, 21, 22, 20, 10, -1), a.player().getIntArrayExtra("episode_ids"))
        } finally {
            System.setProperty("fennerio.stub.url", Stub.url)
            server.stop(0)
        }
    }
}
