package com.fennerio.player.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.fennerio.player.R
import com.fennerio.player.Stub
import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem
import com.fennerio.player.nextStarted
import com.fennerio.player.saveSession
import com.fennerio.player.savePng
import com.fennerio.player.start
import com.fennerio.player.waitFor
import com.google.gson.Gson
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** ContentActivity (Movies, Series, genre pages, Favourites) against the stand-in of stubs/. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class ContentActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun session() {
        saveSession(app)
    }

    private fun open(intent: Intent) = start(ContentActivity::class.java, intent).get()
    private fun movies() = open(Intent(app, ContentActivity::class.java).putExtra("content_type", "movies"))

    /** The screen that Home's Movies or Series button starts. */
    private fun fromHome(button: (HomeActivity) -> View): ContentActivity {
        val home = start(HomeActivity::class.java).get()
        button(home).performClick()
        return open(nextStarted(home)!!)
    }

    private fun cards(a: ContentActivity, count: Int): List<View> {
        waitFor { a.binding.recycler.adapter?.itemCount == count && a.binding.recycler.childCount == count }
        return (0 until count).map { a.binding.recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun titles(cards: List<View>) = cards.map { it.findViewById<TextView>(R.id.title).text.toString() }

    private fun chip(a: ContentActivity, title: String) =
        (0 until a.binding.filterBar.childCount).map { a.binding.filterBar.getChildAt(it) as TextView }.first { it.text == title }

    private fun cacheFile(name: String) = File(app.cacheDir, "content_cache/$name")

    private fun item(name: String, id: Int?, year: String? = null, image: String? = "http://img/$name.png", category: String? = null) =
        VodItem(name = name, streamId = id, streamIcon = image, year = year, categoryId = category)

    @Test fun moviesFromHomeShowChipsGridHeroBackdropAndReadBackTheirCache() {
        val a = fromHome { it.binding.btnMovies }
        val cards = cards(a, 5)
        assertEquals(listOf("Double Booked", "Harbour Lights", "Rivers of Salt", "The Last Orchard", "Paper Planes Club"), titles(cards))
        // Ten built-in chips, then the stand-in's three categories; "All Movies" is the selected one.
        assertEquals(13, a.binding.filterBar.childCount)
        assertTrue(chip(a, "All Movies").isSelected && !chip(a, "Latest Releases").isSelected)
        // The hero takes get_vod_info's metadata, and its backdrop (320 px wide) over the movies background.
        waitFor { a.binding.heroMeta.text.toString() == "Movie  •  Comedy  •  1h 31m  •  2025-06-06  •  ★ 6.1" }
        assertEquals("Double Booked", a.binding.title.text.toString())
        waitFor { a.binding.heroBg.drawable?.intrinsicWidth == 320 }
        cards[1].requestFocus()
        waitFor { a.binding.title.text.toString() == "Harbour Lights" }
        savePng(a, "content-movies")
        a.binding.heroMoreInfoButton.performClick()
        assertEquals(1001, nextStarted(a)!!.getIntExtra("stream_id", 0))

        cards[0].performClick()
        val details = nextStarted(a)!!
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        assertEquals("movie", details.getStringExtra("type"))
        assertEquals(1003, details.getIntExtra("stream_id", 0))
        assertEquals("mp4", details.getStringExtra("ext"))
        assertEquals("Double Booked", details.getStringExtra("title"))
        assertEquals("Two weddings, one hall, one very long Saturday.", details.getStringExtra("plot"))
        assertTrue(details.getStringExtra("image")!!.endsWith("/media/movie.png"))

        // The disk cache is read back: a fresh file stands in for the network on the next start.
        val cache = cacheFile("v12_vod_home.json")
        cache.writeText(cache.readText().replace("Harbour Lights", "Cached Lights"))
        assertTrue("Cached Lights" in titles(cards(movies(), 5)))
    }

    @Test fun seriesFromHomeShowTheirGridHeroAndOpenSeriesDetails() {
        val a = fromHome { it.binding.btnSeries }
        val cards = cards(a, 3)
        assertEquals(listOf("Weekend at Aunt Lou's", "North Quay", "Station Seven"), titles(cards))
        assertEquals("All Series", (a.binding.filterBar.getChildAt(0) as TextView).text)
        waitFor { a.binding.heroMeta.text.toString() == "Series  •  Family  •  25m  •  2025-01-18  •  ★ 7.1" }
        waitFor { a.binding.heroBg.drawable?.intrinsicWidth == 320 }
        assertTrue(cacheFile("v12_series_home.json").exists())
        cards[1].performClick()
        val details = nextStarted(a)!!
        assertEquals("series", details.getStringExtra("type"))
        assertEquals(2001, details.getIntExtra("series_id", 0))
        assertEquals("North Quay", details.getStringExtra("title"))
    }

    @Test fun aGenreChipAndACategoryChipOpenTheirFullPages() {
        val a = movies()
        cards(a, 5)
        chip(a, "Comedy").performClick()
        val genre = nextStarted(a)!!
        assertTrue(genre.getBooleanExtra("full_page", false))
        assertEquals("comedy", genre.getStringExtra("genre_key"))
        assertEquals("Comedy", genre.getStringExtra("genre_title"))
        val page = open(genre)
        assertEquals(listOf("Double Booked", "Paper Planes Club"), titles(cards(page, 2)))
        assertTrue(chip(page, "Comedy").isSelected && !chip(page, "All Movies").isSelected)
        assertTrue(cacheFile("v12_vod_genre_comedy.json").exists())

        chip(a, "Latest Releases").performClick()
        val category = nextStarted(a)!!
        assertEquals("12", category.getStringExtra("category_id"))
        assertEquals(listOf("Rivers of Salt"), titles(cards(open(category), 1)))
    }

    @Test fun favouritesShowWhatDetailsSavedInTheirTabs() {
        // What DetailsActivity writes: a flag per key, and each favourite's item in one JSON map.
        app.getSharedPreferences("fennerio_details_favorites", Context.MODE_PRIVATE).edit()
            .putBoolean("vod:1001", true).putBoolean("series:2002", true).putBoolean("vod:1002", false).apply()
        val stored = mapOf("vod:1001" to VodItem("Harbour Lights", 1001, null, "${Stub.url}/media/movie.png", null, null, "mp4", "Stored"))
        app.getSharedPreferences("fennerio_details_favorite_items", Context.MODE_PRIVATE).edit()
            .putString("items", Gson().toJson(stored)).apply()

        val a = open(Intent(app, ContentActivity::class.java).putExtra("favorite_mode", true))
        assertTrue(a.binding.sideFavoriteButton.isSelected && !a.binding.sideMoviesButton.isSelected)
        // The series has only its flag: the refresh from the API brings its item.
        val all = cards(a, 2)
        assertEquals(listOf("Weekend at Aunt Lou's", "Harbour Lights"), titles(all))
        waitFor { all[0].isFocused }
        savePng(a, "content-favourites")
        a.binding.searchButton.performClick()
        assertNull(nextStarted(a))
        val tabs = (0 until a.binding.filterBar.childCount).map { a.binding.filterBar.getChildAt(it) as TextView }
        assertEquals(listOf("All", "Movies", "Series"), tabs.map { it.text.toString() })
        tabs[1].performClick()
        assertEquals(listOf("Harbour Lights"), titles(cards(a, 1)))
        tabs[2].performClick()
        val series = cards(a, 1)
        assertEquals(listOf("Weekend at Aunt Lou's"), titles(series))
        series[0].performClick()
        val details = nextStarted(a)!!
        assertEquals("series", details.getStringExtra("type"))
        assertEquals(2002, details.getIntExtra("series_id", 0))
    }

    @Test fun theSearchButtonOpensSearch() {
        val a = movies()
        a.binding.searchButton.performClick()
        assertEquals(SearchActivity::class.java.name, nextStarted(a)!!.component!!.className)
    }

    @Test fun theSideNavigationOpensEachSection() {
        val a = movies()
        val b = a.binding
        fun click(v: View): Intent { v.performClick(); return nextStarted(a)!! }
        assertTrue(b.sideMoviesButton.isSelected && !b.sideSeriesButton.isSelected)
        assertEquals("movies", click(b.sideMoviesButton).getStringExtra("content_type"))
        assertFalse(a.isFinishing)
        click(b.sideLiveButton).let {
            assertEquals(SectionLoadingActivity::class.java.name, it.component!!.className)
            assertEquals("live", it.getStringExtra("section_type"))
        }
        b.sideCategoriesButton.performClick()
        assertTrue(b.filterBar.getChildAt(0).isFocused)
        assertEquals(SettingsActivity::class.java.name, click(b.sideSettingsButton).component!!.className)
        assertEquals(HomeActivity::class.java.name, click(b.sideHomeButton).component!!.className)
        assertTrue(a.isFinishing)
        assertEquals("series", click(b.sideSeriesButton).getStringExtra("content_type"))
        assertTrue(click(b.sideFavoriteButton).getBooleanExtra("favorite_mode", false))
    }

    @Test fun cleaningDropsBlockedImagelessIdlessForeignAndRepeatedEntries() {
        val a = movies()
        val categories = a.cleanCategories(listOf(
            Category("1", "Drama"), Category("2", " "), Category("3", "Adult Night"), Category("1", "Drama HD"),
            Category(null, "Kids"), Category(null, "KIDS"),
        ))
        assertEquals(listOf("Drama", "Kids"), categories.map { it.categoryName })
        val items = a.cleanItems(listOf(
            item("Fine", 1, category = "1"), item("Loose", 2), item("Elsewhere", 3, category = "9"),
            item("Test Reel", 4), item("Bare", 5, image = null), item("Relative", 6, image = "/p.png"),
            item("Stub", 7, image = "http://img/placeholder.png"), item("Nameless", null), item(" ", 8),
            item("Fine again", 1),
        ), categories)
        assertEquals(listOf("Fine", "Loose"), items.map { it.name })
    }

    @Test fun trendingAndRecentlyAddedOrderByYearThenTheirTieBreaks() {
        val a = movies()
        val trending = with(a) {
            listOf(
                item("Zed", 1, year = "2020", image = null), item("Heat 1995", 2, image = null),
                VodItem(name = "Beta", streamId = 3, releaseDate = "2021-05-03", year = "1990"),
                VodItem(name = "Echo", streamId = 4, releaseDateAlt = "2022-01-01"),
                VodItem(name = "Yak", streamId = 5, year = "2020", poster = "http://img/y.png"),
                item("Able", 6, year = "2020", image = null),
            ).sortedByTrending()
        }
        assertEquals(listOf("Echo", "Beta", "Yak", "Able", "Zed", "Heat 1995"), trending.map { it.name })
        val recent = with(a) {
            listOf(
                VodItem(name = "Old", streamId = 100, year = "2019", cover = "http://img/o.png"),
                VodItem(name = "Low", streamId = 5, year = "2020", cover = "http://img/l.png"),
                VodItem(name = "Bare", streamId = 50, year = "2020"),
                VodItem(name = "High", streamId = 9, year = "2020", poster = "http://img/h.png"),
            ).sortedByRecentlyAdded()
        }
        assertEquals(listOf("High", "Low", "Bare", "Old"), recent.map { it.name })
    }

    @Test fun aStaleCacheIsReplacedFromTheNetworkAndRewritten() {
        val cache = cacheFile("v12_vod_home.json")
        cache.parentFile!!.mkdirs()
        val old = System.currentTimeMillis() - 7 * 60 * 60 * 1000L
        cache.writeText(Gson().toJson(ContentActivity.CachedContent(old, emptyList(), listOf(item("Old Cached", 9, "2020")))))
        // Past six hours the stand-in's five movies replace it, and are saved with a new time.
        assertTrue("Harbour Lights" in titles(cards(movies(), 5)))
        val saved = Gson().fromJson(cache.readText(), ContentActivity.CachedContent::class.java)
        assertTrue(saved.savedAt > old + 6 * 60 * 60 * 1000L && saved.items.size == 5)
    }
}
