/*
 * Robolectric tests that run HomeActivity behind a saved session, using the data in
 * stubs/data.json. On start, Home offers an update and holds its content back until the offer is
 * answered. answerNo() waits for that dialog, declines it and then waits until the movie
 * suggestions and the provider's expiry are shown, which most tests need before they act.
 * withUpdates() serves a copy of the data with a different "updates" list through StubServer and
 * restores Stub.url afterwards. The tests cover navigation, the account overlay, refreshes, the
 * suggestion rows and their caches, downloading and installing an update, and how suggestions are
 * picked.
 */
package com.fennerio.player.ui

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import com.fennerio.player.*
import com.fennerio.player.models.VodItem
import com.fennerio.player.utils.DeviceUtils
import com.fennerio.player.utils.SessionManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The raw test data, used both to trace a clicked card back to its source movie and as the
     * base that withUpdates edits.
     */
    private val data: JsonObject = JsonParser.parseString(Files.readString(Paths.get("stubs/data.json"))).asJsonObject

    /** Home behind a saved session of "viewer" (saved expiry 2030, the provider's 2031). */
    private fun open() = saveSession(app, "viewer", "viewer-pass").let { start(HomeActivity::class.java) }

    /** Waits for the update dialog of the stand-in's version 6 and answers No, which starts Home's content. */
    private fun HomeActivity.answerNo() = apply {
        waitFor { binding.updateOverlay.visibility == View.VISIBLE }
        binding.updateNoButton.performClick()
        // Content counts as loaded when four clickable movie cards exist and the expiry label
        // shows the provider's 2031 instead of the saved value.
        waitFor { cards(binding.moviesSuggestionRow) == 4 && binding.expiryValue.text.contains("2031") }
    }

    /** The suggestion cards Home built in [row] (the layout's own four cards hold no click). */
    private fun cards(row: LinearLayout) = (0 until row.childCount).count { row.getChildAt(it).hasOnClickListeners() }

    /**
     * Clicks the view and returns the one intent that the click started, failing if it started
     * none.
     */
    private fun clicked(home: HomeActivity, view: View): Intent = view.performClick().let { nextStarted(home)!! }

    /** Runs [block] with the update gateway answering [updates] (the rest of the stand-in's data unchanged). */
    private fun withUpdates(updates: String, block: () -> Unit) {
        // The temporary file is deleted when the JVM exits. deepCopy keeps the shared data
        // unchanged, so only this file carries the replaced "updates" member.
        val file = File.createTempFile("updates", ".json").apply { deleteOnExit() }
        file.writeText(data.deepCopy().apply { add("updates", JsonParser.parseString(updates)) }.toString())
        try {
            // The URL returned by StubServer.start becomes the app's base URL for the block. The
            // finally clause stops the server and restores Stub.url even when an assertion fails.
            System.setProperty("fennerio.stub.url", StubServer.start(file.toPath(), 0))
            block()
        } finally {
            StubServer.stop()
            System.setProperty("fennerio.stub.url", Stub.url)
        }
    }

    @Test fun navigationOpensEachScreenLogoutAndTurnOff() {
        val home = open().get().answerNo()
        val b = home.binding
        // Five buttons are clicked in turn. Each must start exactly one screen, which is checked
        // by class name and then by the extra the screen reads.
        val opened = listOf(b.btnMovies, b.btnSeries, b.btnLive, b.settingsButton, b.refreshButton).map { clicked(home, it) }
        assertEquals(
            listOf(ContentActivity::class.java, ContentActivity::class.java, SectionLoadingActivity::class.java, SettingsActivity::class.java, CacheRefreshActivity::class.java).map { it.name },
            opened.map { it.component!!.className },
        )
        assertEquals(listOf("movies", "series"), opened.take(2).map { it.getStringExtra("content_type") })
        assertEquals("live", opened[2].getStringExtra("section_type"))

        val activation = clicked(home, b.logoutButton)
        assertEquals(ActivationActivity::class.java.name, activation.component!!.className)
        // Logout opens activation in a fresh, cleared task, so back cannot return to Home, and it
        // also ends the stored session.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, activation.flags)
        assertFalse(SessionManager(app).isLoggedIn())

        // Turn off only shows the exit overlay; Home finishes only after the confirm button is
        // clicked.
        b.turnOffButton.performClick()
        assertEquals(View.VISIBLE, b.exitOverlay.visibility)
        b.exitConfirmButton.performClick()
        assertTrue(home.isFinishing)
    }

    @Test fun accountOverlayShowsAccountWithTheProvidersExpiry() {
        val home = open().get().answerNo()
        val b = home.binding
        b.profileIcon.performClick()
        // Lets 300 ms of posted main-thread work run, so the overlay has been shown before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(View.VISIBLE, b.accountOverlay.visibility)
        // The stored expiry is now the provider's value, no longer the one saveSession wrote.
        assertEquals(1940630400L, SessionManager(app).expDate)
        assertEquals("Active Code : viewer", b.accountActiveCode.text.toString())
        // Only the year 2031 and a month of 06 or 07 are fixed; the day may be any two digits. The
        // full text serves as the failure message.
        assertTrue(b.accountExpiration.text.toString(), b.accountExpiration.text.matches(Regex("Expiration Date : \\d\\d - 0[67] - 2031")))
        assertEquals("MAC Address : ${DeviceUtils.getDisplayMac(home)}", b.accountMac.text.toString())
        assertTrue(b.accountDeviceId.text.removePrefix("Device ID : ").isNotBlank())
        savePng(home, "home-account")
    }

    @Test fun finishedRefreshReloadsAndShowsStatus() {
        val controller = open()
        val b = controller.get().answerNo().binding
        val firstCard = b.moviesSuggestionRow.getChildAt(0)
        // Delivers a new intent to the running Home. The status overlay must appear at once, the
        // suggestion row must be rebuilt with a different first view, and the overlay must then
        // hide.
        controller.newIntent(Intent(app, HomeActivity::class.java).putExtra("refresh_completed", true))
        assertEquals(View.VISIBLE, b.refreshStatusOverlay.visibility)
        assertEquals("Clearing cache ...", b.refreshStatusTitle.text.toString())
        waitFor { b.moviesSuggestionRow.getChildAt(0).let { it != null && it !== firstCard } }
        waitFor { b.refreshStatusOverlay.visibility == View.GONE }
    }

    @Test fun suggestionsFromProxyAndCacheOpenDetails() {
        saveSession(app, "viewer", "viewer-pass")
        // Four series suggestions are written to the disk cache before Home starts, stamped with
        // the current time so that they count as fresh.
        val cached = (1..4).map { VodItem(name = "Cached $it", seriesId = 500 + it, cover = "${Stub.url}/media/series.png", plot = "Plot $it") }
        File(app.cacheDir, "content_cache/v13_series_home_suggestions.json").apply { parentFile!!.mkdirs() }
            .writeText(Gson().toJson(HomeActivity.CachedHomeContent(System.currentTimeMillis(), cached)))
        val home = start(HomeActivity::class.java).get().answerNo()
        val b = home.binding
        // The series row fills from that cache, while the movie row comes from the server.
        waitFor { cards(b.seriesSuggestionRow) == 4 }
        savePng(home, "home")

        val movie = clicked(home, b.moviesSuggestionRow.getChildAt(0))
        // Finds the source movie by the clicked card's stream_id, so the check holds whichever
        // movie Home happened to pick.
        val source = data.getAsJsonArray("movies").map { it.asJsonObject }.single { it["stream_id"].asInt == movie.getIntExtra("stream_id", -1) }
        assertEquals(DetailsActivity::class.java.name, movie.component!!.className)
        assertEquals(listOf("movie", "mp4", source["name"].asString, source["plot"].asString, "${Stub.url}/media/movie.png"),
            listOf("type", "ext", "title", "plot", "image").map { movie.getStringExtra(it) })
        // Movie suggestions fetched from the server are written to their own cache file.
        assertTrue(File(app.cacheDir, "content_cache/v13_vod_home_suggestions.json").exists())

        val series = clicked(home, b.seriesSuggestionRow.getChildAt(1))
        // The extras of the series card match a cached item, which shows that the series row used
        // the disk cache.
        val item = cached.single { it.seriesId == series.getIntExtra("series_id", -1) }
        assertEquals(listOf("series", item.name, item.plot, item.cover), listOf("type", "title", "plot", "image").map { series.getStringExtra(it) })
    }

    @Test fun updateDownloadsTheApkAndHandsItToTheInstaller() {
        val home = open().get()
        val b = home.binding
        waitFor { b.updateOverlay.visibility == View.VISIBLE }
        assertEquals(listOf("Version 1.0.5", "Faster channel switching", "Steadier episode list"),
            listOf(b.updateVersionText, b.updateChangelogLine1, b.updateChangelogLine2).map { it.text.toString() })
        assertEquals(View.VISIBLE, b.updateNoButton.visibility)
        savePng(home, "home-update")

        // Yes starts the download. A session appearing in the package installer marks the point
        // where the APK was handed over.
        b.updateYesButton.performClick()
        val installer = home.packageManager.packageInstaller
        // The download's own progress reaches 100 before the installer is handed the file.
        waitFor { installer.allSessions.isNotEmpty() }
        assertEquals(100, b.updateProgressBar.progress)
        // Exactly one file sits in the app's downloads folder, and it is byte-for-byte the served
        // update.apk.
        val apk = home.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.listFiles()!!.single()
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/media/update.apk")), apk.readBytes())
        val session = installer.allSessions.single()
        assertEquals(home.packageName, session.appPackageName)
        // Robolectric's installer finishes a committed session at once and sends its status receiver
        // no EXTRA_STATUS: Home's receiver gets it and, as for any status but success, offers Install again.
        waitFor { b.updateQuestionText.text == "Install failed. Try again?" }
        assertTrue(ShadowLog.getLogsForTag("HomeActivity").any { it.msg.startsWith("Update install failed") })
        assertEquals("Install", b.updateYesButton.text.toString())
    }

    @Test fun updateShowsOnlyForANewerVersion() {
        // No update, and version 5 (the app's own): Home's content starts with no dialog.
        for (updates in listOf("[]", """[{"version_code": 5, "version_name": "1.0.4", "apk": "update.apk"}]""")) withUpdates(updates) {
            val b = open().get().binding
            waitFor { cards(b.moviesSuggestionRow) == 4 }
            // The updates JSON is the failure message, so a failing loop names the case that
            // failed.
            assertEquals(updates, View.GONE, b.updateOverlay.visibility)
        }
        // A missing version code counts as newer; a forced update hides No and holds the content back.
        withUpdates("""[{"version_name": "2.0.0", "changelog": "Required", "force_update": true, "apk": "update.apk"}]""") {
            val home = open().get()
            waitFor { home.binding.updateOverlay.visibility == View.VISIBLE }
            assertEquals("Version 2.0.0", home.binding.updateVersionText.text.toString())
            assertEquals(View.GONE, home.binding.updateNoButton.visibility)
            // With No hidden, clicking it changes nothing and the dialog stays up.
            home.binding.updateNoButton.performClick()
            assertEquals(View.VISIBLE, home.binding.updateOverlay.visibility)
        }
    }

    // HomeActivity instrumented, so that its clock is Robolectric's and the rotation interval can pass.
    @Config(instrumentedPackages = ["com.fennerio.player.ui.HomeActivity"])
    @Test fun suggestionPoolPrefersRecentYearsAndRotates() {
        val home = open().get()
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Builds movies with the given stream ids, all released on January 1 of the given year.
        fun movies(ids: IntRange, year: Int) = ids.map { VodItem(name = "Movie $it", streamId = it, releaseDate = "$year-01-01") }
        // Only the recent years count while they give four; with fewer, older ones fill the row.
        assertTrue(home.selectHomeSuggestionItems(movies(100..129, year - 10) + movies(1..6, year), false).all { it.streamId!! <= 6 })
        // With only two recent movies, the four picks must include at least two of the old ones,
        // whose ids are 100 and up.
        val few = home.selectHomeSuggestionItems(movies(100..129, year - 10) + movies(1..2, year), false)
        assertEquals(4, few.size)
        assertTrue(few.count { it.streamId!! >= 100 } >= 2)
        // Each four days another four of the 28 newest, whatever order they came in.
        val series = (1..40).map { VodItem(name = "Series $it", seriesId = it, releaseDate = "$year-01-01") }
        // Four rounds, four days apart. Each round picks from 40 movies and 40 series of the same
        // year, and each pick must equal the pick made from the reversed list, so input order
        // never changes the result.
        val rotations = (1..4).map {
            listOf(movies(1..40, year), series).map { items ->
                val isSeries = items == series
                home.selectHomeSuggestionItems(items, isSeries).also {
                    assertEquals(it, home.selectHomeSuggestionItems(items.reversed(), isSeries))
                }
            }.also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(4)) }
        }
        // Every pick has four items with ids above 12, that is, from the 28 highest ids 13..40.
        assertTrue(rotations.flatten().all { picks -> picks.size == 4 && picks.all { (it.streamId ?: it.seriesId)!! > 12 } })
        // The four movie rounds give four different picks, so the selection changes as the clock
        // passes each four-day step.
        assertEquals(4, rotations.map { it[0] }.distinct().size)
    }
}
