/*
 * Robolectric tests that drive LiveActivity from the category tree to channel lists, EPG preview,
 * preview and fullscreen playback with channel zapping, favourites, the clock and the side
 * navigation. Helpers read RecyclerView rows in adapter order, find a row by its label and click
 * through a path of groups and categories; football() reaches a focused two-channel list that many
 * tests start from. The rule tests seed SessionManager's caches first or step the main looper by
 * hand with idleUntil, nextTask and settle. Stepping by hand lets a test change focus or category
 * between a request and the handling of its answer. A @Before saves a session for each test.
 */
package com.fennerio.player.ui

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.fennerio.player.*
import com.fennerio.player.R
import com.fennerio.player.models.EpgProgram
import com.fennerio.player.models.VodItem
import com.fennerio.player.utils.SessionManager
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalTime
import java.util.Date
import java.util.Locale
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class LiveActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Builds a new SessionManager on each access, so every read goes to what is stored at that
     * moment.
     */
    private val session get() = SessionManager(app)
    /**
     * The top-level list expected on entry, with Favorites first.
     */
    private val groups = listOf("★  Favorites", "News", "⚽  Sports", "Other")

    @Before fun session() {
        saveSession(app)
    }

    private fun live(): LiveActivity = start(LiveActivity::class.java).get()
    private val LiveActivity.categories get() = findViewById<RecyclerView>(R.id.categoryRecycler)
    private val LiveActivity.channels get() = findViewById<RecyclerView>(R.id.channelRecycler)
    private fun LiveActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun LiveActivity.key(code: Int, action: Int = KeyEvent.ACTION_DOWN) = dispatchKeyEvent(KeyEvent(action, code))
    /**
     * A RecyclerView's child order need not follow adapter positions, so rows are sorted by
     * adapter position before they are read.
     */
    private fun RecyclerView.rows(): List<View> = (0 until childCount).map { getChildAt(it) }.sortedBy { getChildAdapterPosition(it) }
    /**
     * Category rows are plain TextViews. Channel rows are read as "number name", for example "03
     * Pitch One".
     */
    private fun RecyclerView.labels() = rows().map { row ->
        (row as? TextView)?.text?.toString() ?: "${row.findViewById<TextView>(R.id.channelNumber).text} ${row.findViewById<TextView>(R.id.channelName).text}"
    }
    /**
     * Collects the text of every TextView under a view, depth first, and gives an empty list for
     * any other kind of view.
     */
    private fun View.texts(): List<String> =
        (this as? TextView)?.let { listOf(it.text.toString()) } ?: (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).texts() } }.orEmpty()
    private fun RecyclerView.row(label: String): View {
        waitFor { labels().contains(label) }
        return rows()[labels().indexOf(label)]
    }
    /** Clicks the category rows in turn, as a user opens a group and then a category. */
    private fun LiveActivity.open(vararg path: String) = path.forEach { categories.row(it).performClick() }
    /** Football's channels, the first focused once the list is shown. */
    private fun football(): LiveActivity = live().apply {
        open("⚽  Sports", "Football")
        waitFor { channels.labels() == listOf("03 Pitch One", "04 Pitch Two") && channels.rows()[0].isFocused }
    }
    private fun LiveActivity.playing(host: Int) =
        (findViewById<android.view.ViewGroup>(host).getChildAt(0) as? PlayerView)?.player?.currentMediaItem?.localConfiguration?.uri?.toString()
    /** EPG texts come Base64-encoded, as providers send them. */
    private fun b64(text: String) = java.util.Base64.getEncoder().encodeToString(text.toByteArray())
    /** Runs the main thread's due tasks one at a time until [done], without moving the clock. */
    private fun idleUntil(done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.nanoTime() + 10_000_000_000
        while (!done()) {
            check(System.nanoTime() < end) { "timed out" }
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
        }
    }
    /** Lets a load's disk read end, then runs the main thread's due tasks: the load is now at the stand-in. */
    private fun nextTask() {
        // Drains every task that is due now but does not advance the clock, so delayed work stays
        // pending.
        Thread.sleep(150)
        val looper = shadowOf(Looper.getMainLooper())
        while (!looper.isIdle) looper.runOneTask()
    }
    private fun settle() {
        // Keeps running due tasks for 300 ms of real time, so answers still in flight arrive and
        // are handled.
        val end = System.nanoTime() + 300_000_000
        idleUntil { System.nanoTime() > end }
    }

    @Test fun mainGroupsComeFromTheCategoriesWithFavoritesFirst() {
        val live = live()
        waitFor { live.categories.labels() == groups }
    }

    @Test fun groupShowsItsSubcategoriesAndBackReturns() {
        val live = live()
        live.open("News")
        // Opening a group lists "← Back" and then its subcategories, and the title shows the
        // group's name.
        waitFor { live.categories.labels() == listOf("← Back", "World News", "Business") }
        assertEquals("News", live.text(R.id.liveTitle))
        live.categories.row("← Back").performClick()
        waitFor { live.categories.labels() == groups }
        live.open("⚽  Sports")
        waitFor { live.categories.labels() == listOf("← Back", "Football") }
        // The back key inside a group returns to the group list and does not finish the activity.
        live.key(KeyEvent.KEYCODE_BACK)
        waitFor { live.categories.labels() == groups }
        assertFalse(live.isFinishing)
    }

    @Test fun categoryChannelsAreSortedByNumber() {
        val live = football()
        assertEquals("2 channels", live.text(R.id.channelCount))
    }

    @Test fun focusedChannelPreviewShowsItsDecodedEpg() {
        val live = football()
        live.channels.rows()[1].requestFocus()
        assertEquals("Pitch Two", live.text(R.id.previewName))
        // The stand-in's sport schedule repeats every 180 minutes from midnight; the short EPG starts on air.
        val minute = LocalTime.now().toSecondOfDay() / 60 % 180
        val onAir = if (minute < 120) "Match Day Live" else if (minute < 165) "Goals Review" else "Training Ground"
        // Waits until the decoded EPG fills four lines. The first line is marked ▶ and ends with
        // the programme on air.
        waitFor { live.text(R.id.epgInfo).lines().size == 4 }
        val lines = live.text(R.id.epgInfo).lines()
        assertTrue(lines.toString(), lines[0].startsWith("▶") && lines[0].endsWith(onAir))
        assertTrue(lines.toString(), lines.any { it.endsWith("Goals Review") } && lines.any { it.endsWith("Training Ground") })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // the status toasts fade
        savePng(live, "Live")
    }

    @Test fun channelPlaysInThePreviewThenFullscreenWithZapping() {
        val live = football()
        // A first click plays the channel in the small preview; a second click on the same row
        // opens it fullscreen.
        live.channels.rows()[0].performClick()
        assertEquals("${Stub.url}/live/demo/demo-pass/103.m3u8", live.playing(R.id.previewVideoHost))
        live.channels.rows()[0].performClick()
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.fullscreenPreviewRoot).visibility)
        assertEquals("${Stub.url}/live/demo/demo-pass/103.m3u8", live.playing(R.id.fullscreenVideoHost))
        // Channel down moves to number 04, whose stream is a .ts URL and not an .m3u8 one; D-pad
        // up then moves back to 03.
        live.key(KeyEvent.KEYCODE_CHANNEL_DOWN)
        assertEquals("${Stub.url}/live/demo/demo-pass/104.ts", live.playing(R.id.fullscreenVideoHost))
        assertEquals("Pitch Two", live.text(R.id.fullscreenTitle))
        live.key(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("Pitch One", live.text(R.id.fullscreenTitle))
        // Releasing the centre key in fullscreen closes it, and the preview keeps playing channel
        // 103.
        live.key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP)
        assertEquals(View.GONE, live.findViewById<View>(R.id.fullscreenPreviewRoot).visibility)
        assertEquals("${Stub.url}/live/demo/demo-pass/103.m3u8", live.playing(R.id.previewVideoHost))
    }

    @Test fun favoriteToggledOnTheRowIsKeptUnderFavorites() {
        val live = football()
        val star = live.channels.rows()[0].findViewById<TextView>(R.id.channelFavorite)
        star.performClick()
        assertEquals("★", star.text.toString())
        live.key(KeyEvent.KEYCODE_BACK)
        live.open("★  Favorites")
        // Going back and opening Favorites lists only the starred channel, and the star is also
        // stored in the session.
        waitFor { live.channels.labels() == listOf("03 Pitch One") }
        assertTrue(session.isLiveFavorite(103))
    }

    @Test fun clockShowsTheTimeAndKeepsTicking() {
        val live = live()
        val now = SimpleDateFormat("hh:mm a", Locale.US)
        // The clock may still show the previous minute if the minute turned after it was drawn, so
        // either value passes.
        assertTrue(live.text(R.id.liveClock) in setOf(now.format(Date(System.currentTimeMillis() - 60_000)), now.format(Date())))
        // Blanking the text and then advancing 30 s shows that a timer redraws the clock in the
        // hh:mm AM/PM form.
        live.findViewById<TextView>(R.id.liveClock).text = ""
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(live.text(R.id.liveClock).matches(Regex("\\d\\d:\\d\\d [AP]M")))
    }

    @Test fun sideNavigationOpensTheOtherSections() {
        val live = live()
        fun go(id: Int) = live.findViewById<View>(id).performClick().let { nextStarted(live)!! }
        assertEquals(HomeActivity::class.java.name, go(R.id.sideHomeButton).component!!.className)
        assertEquals("movies", go(R.id.sideMoviesButton).getStringExtra("content_type"))
        assertEquals("series", go(R.id.sideSeriesButton).getStringExtra("content_type"))
        assertEquals(SettingsActivity::class.java.name, go(R.id.sideSettingsButton).component!!.className)
        // Each side button starts its screen, and LiveActivity is finishing afterwards.
        assertTrue(live.isFinishing)
    }

    // ── Rules ──

    @Test fun freshDiskCachesAreShownWithoutRefetchAndKeptPerCategory() {
        // Football's channels are cached under category "3" and channel 104's EPG is cached too.
        // Both are fresh, since they were saved just now.
        session.saveCachedLiveChannels("3", listOf(VodItem(name = "Cached One", streamId = 103, num = 3), VodItem(name = "Cached Two", streamId = 104, num = 4)))
        session.saveCachedLiveEpg(104, listOf(EpgProgram(title = b64("Cached show"))))
        val live = live()
        live.open("⚽  Sports", "Football")
        waitFor { live.channels.labels() == listOf("03 Cached One", "04 Cached Two") && live.channels.rows()[0].isFocused }
        live.channels.rows()[1].requestFocus()
        waitFor { live.text(R.id.epgInfo) == "▶  Cached show" }
        var ticks = 0
        // Twenty polling rounds with no real condition give a server refetch time to replace what
        // is shown; the cached lists must still be on screen afterwards.
        waitFor { ++ticks > 20 } // time enough for a refetch against the stand-in to land
        assertEquals(listOf("03 Cached One", "04 Cached Two"), live.channels.labels())
        assertEquals("▶  Cached show", live.text(R.id.epgInfo))
        live.key(KeyEvent.KEYCODE_BACK)
        // Music has nothing cached, so it shows the server's channel. A cache saved for one
        // category never fills another.
        live.open("Other", "Music")
        waitFor { live.channels.labels() == listOf("05 Tune FM") }
    }

    @Test fun lateEpgOfTheLeftChannelDoesNotPaintTheNextOne() {
        listOf(VodItem(name = "World 24", streamId = 101, num = 1), VodItem(name = "Market Watch", streamId = 102, num = 2),
            VodItem(name = "Pitch One", streamId = 103, num = 3)).forEach { session.toggleLiveFavorite(it) }
        session.saveCachedLiveEpg(102, listOf(EpgProgram(title = b64("Stale show"))))
        // Saved long ago: stale.
        app.getSharedPreferences("flixer", 0).run { all.keys.filter { it.endsWith("_102") }.forEach { edit().putLong(it, 1L).commit() } }
        val live = live()
        live.open("★  Favorites")
        // Three favourite rows are listed, and the first row's EPG, with "Headlines", is shown.
        waitFor { live.channels.childCount == 3 && live.text(R.id.epgInfo).contains("Headlines") }
        // Market Watch shows its stale disk EPG and asks the stand-in; Pitch One is clicked before the answer.
        live.channels.rows()[1].requestFocus()
        idleUntil { live.text(R.id.epgInfo).contains("Stale show") }
        live.channels.rows()[2].performClick()
        // Waits until the fresh EPG for 102 has been saved, which means its late answer was
        // handled after Pitch One had been chosen.
        idleUntil { session.getCachedLiveEpg(102)?.firstOrNull()?.title?.let { it != b64("Stale show") } == true }
        settle()
        assertEquals("Pitch One", live.text(R.id.previewName))
        // Pitch One's preview and fullscreen name must hold. The EPG text must not show Headlines,
        // which comes from a channel left earlier.
        assertFalse(live.text(R.id.epgInfo), live.text(R.id.epgInfo).contains("Headlines"))
        assertEquals("Pitch One", live.text(R.id.fullscreenChannelName))
    }

    @Test fun loadsLeftBeforeTheirAnswerLeaveNoErrorOrPlaceholderEpg() {
        val live = live()
        live.open("News")
        val business = live.categories.row("Business")
        // World News asks the stand-in, then Business is chosen before the answer is handled.
        live.categories.row("World News").performClick()
        nextTask()
        business.performClick()
        // Waits until the channel list for category "2" has been cached, which means the answer
        // that arrived late has been handled.
        idleUntil { session.getCachedLiveChannels("2") != null }
        settle()
        val content = live.findViewById<android.view.ViewGroup>(android.R.id.content)
        // The children of the content frame after the first are read as toasts. No error message
        // and no empty-category message may appear.
        val toasts = (1 until content.childCount).flatMap { content.getChildAt(it).texts() }
        assertFalse(toasts.toString(), "Live unavailable" in toasts || "No channels in this category" in toasts)
        // The count is that of Business, the last category chosen: one channel.
        assertEquals("1 channels", live.text(R.id.channelCount))
        // Pitch Two's EPG is asked for, then Pitch One is focused before the answer is handled.
        live.key(KeyEvent.KEYCODE_BACK)
        live.open("⚽  Sports", "Football")
        waitFor { live.channels.rows().size == 2 && live.channels.rows()[0].isFocused && live.text(R.id.epgInfo).contains("Goals Review") }
        live.channels.rows()[1].requestFocus()
        nextTask()
        live.channels.rows()[0].requestFocus()
        settle()
        live.channels.rows()[1].requestFocus()
        // Refocusing Pitch Two must not show the placeholder text from the EPG request that was
        // left before its answer.
        assertFalse(live.text(R.id.epgInfo), live.text(R.id.epgInfo).contains("Program informati"))
    }

    @Test fun channelsSortByNumberWithUnnumberedLastAndStable() {
        // orderedLiveChannels is private, so it is called by reflection on a started LiveActivity.
        val order = LiveActivity::class.java.getDeclaredMethod("orderedLiveChannels", List::class.java).apply { isAccessible = true }
        fun names(vararg nums: Int?) = (order.invoke(live(), nums.mapIndexed { i, n -> VodItem(name = "c$i", num = n) }) as List<*>)
            .map { (it as VodItem).name }
        // Example: numbers 5, null, 2, 5 give c2 (2), c0 (5), c3 (5), c1 (none). The equal numbers
        // keep their input order, and the unnumbered channel goes last.
        assertEquals(listOf("c2", "c0", "c3", "c1"), names(5, null, 2, 5))
        // With no numbers at all, the input order is kept.
        assertEquals(listOf("c0", "c1"), names(null, null))
    }
}
