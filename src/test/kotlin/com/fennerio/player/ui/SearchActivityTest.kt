/*
 * Robolectric tests of the search screen in a 960x540 dp landscape configuration. open() starts
 * SearchActivity and waits for the trending row to fill, which marks the library as loaded.
 * search() types a query and returns the result titles once the list holds the expected count and
 * every row is bound; click() presses a bound row. The tests check the ranking, the Intents sent
 * to DetailsActivity, the empty state, the trending and recent rows, and the cache files that one
 * test writes into cacheDir before opening the screen.
 */
package com.fennerio.player.ui

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennerio.player.R
import com.fennerio.player.models.VodItem
import com.fennerio.player.nextStarted
import com.fennerio.player.saveSession
import com.fennerio.player.savePng
import com.fennerio.player.start
import com.fennerio.player.waitFor
import com.google.gson.Gson
import java.io.File
import org.junit.Assert.assertEquals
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
class SearchActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun session() = saveSession(app)

    /** Opens Search and waits for its library (the trending row is drawn from it). */
    private fun open(): SearchActivity = start(SearchActivity::class.java).get().also { a ->
        waitFor { a.findViewById<LinearLayout>(R.id.trendingRow).childCount > 0 }
    }

    /** Types [query] and returns the titles listed once the debounce has run. */
    private fun SearchActivity.search(query: String, count: Int): List<String> {
        findViewById<EditText>(R.id.searchInput).setText(query)
        val recycler = findViewById<RecyclerView>(R.id.resultsRecycler)
        // Both conditions are needed: the adapter count can be reached before layout, and
        // findViewHolderForAdapterPosition gives null for a row not yet laid out, which would make
        // the !! on the next line throw.
        waitFor { recycler.adapter!!.itemCount == count && (0 until count).all { recycler.findViewHolderForAdapterPosition(it) != null } }
        return (0 until count).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.title).text.toString() }
    }

    /**
     * Call it only after search() has waited for the rows; an unbound row makes the !! throw.
     */
    private fun SearchActivity.click(position: Int) =
        findViewById<RecyclerView>(R.id.resultsRecycler).findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    @Test
    fun typedQueryListsMoviesAndSeriesRankedAndOpensDetails() {
        val search = open()
        // A name that starts with "r", then names that hold it (newest first), then a genre or category (Crime).
        assertEquals(
            listOf("Rivers of Salt", "Harbour Lights", "The Last Orchard", "North Quay", "Paper Planes Club", "Station Seven"),
            search.search("r", 6)
        )
        val posters = (0 until 6).map { search.findViewById<RecyclerView>(R.id.resultsRecycler).findViewHolderForAdapterPosition(it)!!.itemView.findViewById<ImageView>(R.id.poster) }
        waitFor { posters.all { it.drawable?.intrinsicWidth == it.width } } // the fetched posters, fitted to the cards
        savePng(search, "Search")
        // Row 3 of the list checked above is North Quay, a series, so its Intent carries series_id
        // 2001; row 0, Rivers of Salt, is the movie 1005.
        search.click(3)
        val series = nextStarted(search)!!
        assertEquals(DetailsActivity::class.java.name, series.component!!.className)
        assertEquals(listOf("series", 2001, "North Quay"), listOf(series.getStringExtra("type"), series.getIntExtra("series_id", 0), series.getStringExtra("title")))
        search.click(0)
        val movie = nextStarted(search)!!
        assertEquals(listOf("movie", 1005, "mp4"), listOf(movie.getStringExtra("type"), movie.getIntExtra("stream_id", 0), movie.getStringExtra("ext")))
        // Only the end is checked, since the URL begins with the address of the server that
        // answered.
        assertEquals(true, movie.getStringExtra("image")!!.endsWith("/media/movie.png"))
    }

    @Test
    fun noMatchSaysSo() {
        val search = open()
        search.findViewById<EditText>(R.id.searchInput).setText("zzz")
        waitFor { search.findViewById<View>(R.id.emptyText).visibility == View.VISIBLE }
        assertEquals(0, search.findViewById<RecyclerView>(R.id.resultsRecycler).adapter!!.itemCount)
        assertEquals("No results for \"zzz\"", search.findViewById<TextView>(R.id.emptyText).text.toString())
    }

    @Test
    fun trendingRowOpensTheBestRatedAndRecentSearchReruns() {
        val search = open()
        val trending = search.findViewById<LinearLayout>(R.id.trendingRow)
        assertEquals(listOf("Rivers of Salt", "North Quay", "Station Seven"), (0..2).map { (trending.getChildAt(it) as TextView).text.toString() })
        trending.getChildAt(1).performClick()
        // Entry 1 of the trending row is North Quay, so its click opens series 2001.
        assertEquals(2001, nextStarted(search)!!.getIntExtra("series_id", 0))
        search.findViewById<EditText>(R.id.searchInput).apply { setText("quay"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        // A new visit lists the query as a recent search; choosing it runs it again.
        val again = open()
        // This is a second SearchActivity instance, so the recent row must come from stored state,
        // not from the first screen's memory.
        val recent = again.findViewById<LinearLayout>(R.id.recentRow)
        assertEquals("quay", (recent.getChildAt(0) as TextView).text.toString())
        recent.getChildAt(0).performClick()
        val recycler = again.findViewById<RecyclerView>(R.id.resultsRecycler)
        // Choosing the recent entry runs quay again, which gives a single result.
        waitFor { recycler.adapter!!.itemCount == 1 }
    }

    @Test
    fun cachedLibrariesAreSearchedWithoutDuplicatesOrPosterlessItems() {
        // Movies get the id as streamId and series get it as seriesId, with the other left null;
        // every item has a poster unless null is passed.
        fun item(name: String, id: Int, added: String, poster: String? = "p.png", series: Boolean = false, year: String? = null, released: String? = null) =
            VodItem(name = name, streamId = id.takeUnless { series }, seriesId = id.takeIf { series }, poster = poster, added = added, year = year, releaseDate = released)
        // Writes a cache file holding a SearchActivity.CachedContent with the given items; mkdirs
        // runs first because the folder may not exist yet.
        fun write(type: String, vararg items: VodItem) = File(app.cacheDir, "content_cache/v12_${type}_home.json").apply {
            parentFile!!.mkdirs()
            writeText(Gson().toJson(SearchActivity.CachedContent(1L, emptyList(), items.toList())))
        }
        // Worked through: Alpha Moon is written in both files with streamId 1 and is listed once.
        // Alpha Star has the newest added value (300) but no poster, so it is dropped. Alpha Bay
        // leads with added 200. Of the rest, all added 100, Alpha Sun's 2022 release beats the
        // 2020 year, and Alpha Moon then wins over Alpha Moon Two by its shorter name. That leaves
        // four of the six items written.
        write("vod", item("Alpha Moon", 1, "100", year = "2020"), item("Alpha Moon Two", 2, "100", year = "2020"),
            item("Alpha Sun", 3, "100", released = "2022-01-01"), item("Alpha Star", 4, "300", poster = null))
        write("series", item("Alpha Moon", 1, "100", year = "2020"), item("Alpha Bay", 1, "200", series = true))
        // Ties on the score go to the newest added, then the latest year, then the shorter name.
        assertEquals(listOf("Alpha Bay", "Alpha Sun", "Alpha Moon", "Alpha Moon Two"), open().search("alpha", 4))
        // Without the content caches, Search's own cache of an earlier fetch is used.
        File(app.cacheDir, "content_cache").deleteRecursively()
        // The file is written after the delete, so mkdirs recreates the content_cache folder for
        // it.
        File(app.cacheDir, "content_cache/v12_search_library.json").apply { parentFile!!.mkdirs() }
            .writeText(Gson().toJson(SearchActivity.CachedSearchLibrary(1L, emptyList(), listOf(item("Beta", 5, "1")))))
        assertEquals(listOf("Beta"), open().search("beta", 1))
    }
}
