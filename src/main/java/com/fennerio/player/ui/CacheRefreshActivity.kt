/*
 * Shows a full-screen loading screen that clears the on-disk content cache and then rebuilds it in
 * three steps: live channels, movies, then series. Each step starts a background warmup coroutine
 * and plays a bundled video at the same time. The step moves on only once the video has ended or
 * failed and the warmup has completed. Warmups fetch from API clients, filter and sort the
 * results, and store them through SessionManager or as JSON files under cacheDir. After the last
 * step the screen opens HomeActivity with a completion extra and finishes, and hasFinished stops
 * late callbacks from acting.
 */
package com.fennerio.player.ui

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.fennerio.player.R
import com.fennerio.player.api.ApiClient
import com.fennerio.player.api.ApiResponseParser
import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem
import com.fennerio.player.utils.SessionManager
import com.google.gson.Gson
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class CacheRefreshActivity : AppCompatActivity() {
    /**
     * Declaration order is the run order, because currentStepIndex indexes into entries.
     */
    private enum class RefreshStep(val rawRes: Int) {
        LIVE(R.raw.tfq_flxr_loading_live),
        MOVIES(R.raw.tfq_flxr_loading_movies),
        SERIES(R.raw.tfq_flxr_loading_series)
    }

    private lateinit var session: SessionManager
    private lateinit var playerView: PlayerView
    private var player: ExoPlayer? = null
    /**
     * Holds the warmup of the current step; maybeAdvanceStep checks whether it has completed.
     */
    private var currentWarmup: Deferred<Unit>? = null
    private var currentStepIndex = 0
    /**
     * Set when the current step's video ends or errors. startStep resets it so each step waits for
     * its own video, but a replay does not reset it.
     */
    private var minVideoFinished = false
    private var hasFinished = false
    private val gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableImmersiveFullscreen(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        session = SessionManager(this)
        playerView = PlayerView(this).apply {
            useController = false
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            setShutterBackgroundColor(Color.BLACK)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        }
        setContentView(
            FrameLayout(this).apply {
                setBackgroundColor(Color.BLACK)
                addView(playerView)
            }
        )

        // Runs before the first step, so a warmup that writes nothing leaves no old files behind.
        clearContentCache()
        startStep(RefreshStep.entries[currentStepIndex])
    }

    private fun startStep(step: RefreshStep) {
        minVideoFinished = false
        // The warmup runs on the IO dispatcher in lifecycleScope. Because async keeps a thrown
        // exception inside the Deferred, a failed warmup still counts as completed.
        currentWarmup = lifecycleScope.async(Dispatchers.IO) {
            when (step) {
                RefreshStep.LIVE -> warmLiveCache()
                RefreshStep.MOVIES -> warmContentCache(isSeries = false)
                RefreshStep.SERIES -> warmContentCache(isSeries = true)
            }
        }
        // The completion handler can run on any thread, so it posts to the UI thread. The warmup
        // and the video both call maybeAdvanceStep, and whichever finishes second moves the step
        // on.
        currentWarmup?.invokeOnCompletion {
            runOnUiThread { maybeAdvanceStep() }
        }
        playStepVideo(step)
    }

    private fun playStepVideo(step: RefreshStep) {
        // Each step, and each replay, builds a new player, so the previous one is released first.
        player?.release()
        player = ExoPlayer.Builder(this).build().also {
            playerView.player = it
            it.repeatMode = Player.REPEAT_MODE_OFF
            it.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_ENDED) {
                        minVideoFinished = true
                        maybeAdvanceStep()
                    }
                }

                // A playback error counts as a finished video, so a broken clip cannot stall the
                // refresh.
                override fun onPlayerError(error: PlaybackException) {
                    minVideoFinished = true
                    maybeAdvanceStep()
                }
            })
            it.setMediaItem(MediaItem.fromUri(stepVideoUri(step)))
            it.prepare()
            it.playWhenReady = true
        }
    }

    /**
     * If the video ends at 8s while the warmup is still running, the video replays. When the
     * warmup completes at 12s, its callback sees minVideoFinished still true and advances at once,
     * cutting the replay short. If instead the warmup finishes first, its callback returns here
     * and the later video end does the advance.
     */
    private fun maybeAdvanceStep() {
        if (hasFinished || !minVideoFinished) return
        if (currentWarmup?.isCompleted == true) {
            // After SERIES the index becomes 3, which equals the entry count, so the refresh
            // finishes.
            currentStepIndex++
            if (currentStepIndex >= RefreshStep.entries.size) {
                finishRefresh()
            } else {
                startStep(RefreshStep.entries[currentStepIndex])
            }
            return
        }
        // The warmup is still running, so the step video plays again.
        playStepVideo(RefreshStep.entries[currentStepIndex])
    }

    private fun finishRefresh() {
        // Guards against a second call, since both the video and warmup callbacks can reach this
        // path.
        if (hasFinished) return
        hasFinished = true
        player?.release()
        player = null
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity in the back stack and drops
        // anything above it.
        startActivity(
            Intent(this, HomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("refresh_completed", true)
        )
        finish()
    }

    /**
     * Builds an android.resource URI from the raw resource id, so ExoPlayer reads the video
     * straight from the APK.
     */
    private fun stepVideoUri(step: RefreshStep): Uri =
        Uri.parse("android.resource://$packageName/${step.rawRes}")

    private fun clearContentCache() {
        // Any failure here is swallowed, so the refresh still starts if deletion fails.
        runCatching {
            File(cacheDir, "content_cache").deleteRecursively()
        }
    }

    /**
     * Returns without writing anything if credentials are blank. Each list is fetched from the
     * middleware first, then from the Xtream API if a provider URL exists, and a failed fallback
     * gives an empty list. Categories are saved only when non-empty, but the channel list is saved
     * even when empty.
     */
    private suspend fun warmLiveCache() {
        val username = session.username
        val password = session.password
        val providerUrl = session.baseUrl
        if (username.isBlank() || password.isBlank()) return

        val middleware = ApiClient.liveMiddlewareApi()
        // Null when no provider URL is stored, which turns both fallbacks into empty lists.
        val xtream = providerUrl.takeIf { it.isNotBlank() }?.let { ApiClient.xtreamApi(it) }

        val categories = runCatching {
            ApiResponseParser.categoryList(middleware.getLiveCategories(server = LIVE_BRIDGE_SERVER, username = username, password = password))
        }.getOrElse {
            xtream?.let { api -> runCatching { ApiResponseParser.categoryList(api.getLiveCategories(username, password)) }.getOrDefault(emptyList()) }.orEmpty()
        }
        if (categories.isNotEmpty()) {
            session.saveCachedLiveCategories(categories)
        }

        val channels = runCatching {
            ApiResponseParser.vodList(middleware.getLiveStreams(categoryId = null, server = LIVE_BRIDGE_SERVER, username = username, password = password))
        }.getOrElse {
            xtream?.let { api -> runCatching { ApiResponseParser.vodList(api.getLive(username, password, offset = null)) }.getOrDefault(emptyList()) }.orEmpty()
        }
        val orderedChannels = orderedLiveChannels(channels)
        session.saveCachedLiveChannels(categoryId = null, channels = orderedChannels)
    }

    /**
     * The category fetch is not wrapped in runCatching, so an error there ends this warmup early;
     * the step still advances because the Deferred completes.
     */
    private suspend fun warmContentCache(isSeries: Boolean) {
        val type = if (isSeries) "series" else "vod"
        val api = ApiClient.fennerioProxyApi()
        val categories = cleanCategories(
            if (isSeries) ApiResponseParser.categoryList(api.getSeriesCategories())
            else ApiResponseParser.categoryList(api.getVodCategories())
        )

        val fetchedItems = mutableListOf<VodItem>()
        val pageLimit = CONTENT_PAGE_LIMIT
        // Pages of 40 items are fetched, up to 30 of them. Fetching stops at an empty page, at a
        // short page, or once 1200 items are collected. For example, a third page of 25 stops the
        // loop with 105 items.
        for (page in 1..CONTENT_MAX_PAGES) {
            val response = if (isSeries) api.getSeries(page = page, limit = pageLimit)
            else api.getVod(page = page, limit = pageLimit)
            val pageItems = ApiResponseParser.vodList(response)
            if (pageItems.isEmpty()) break
            fetchedItems.addAll(pageItems)
            if (pageItems.size < pageLimit || fetchedItems.size >= CONTENT_HOME_ITEMS) break
        }
        // Cleaning and sorting happen before take, so the 1200 kept are the newest valid items,
        // not simply the first ones fetched.
        val cleanItems = sortedByRecentlyAdded(cleanItems(fetchedItems, isSeries, categories), isSeries)
            .take(CONTENT_HOME_ITEMS)
        // An empty result writes no files, so this type stays uncached after the earlier clear.
        if (cleanItems.isEmpty()) return

        writeContentCache(type, categories, cleanItems)
        writeHomeSuggestionCache(type, cleanItems)
    }

    private fun writeContentCache(type: String, categories: List<Category>, items: List<VodItem>) {
        // Produces a file such as content_cache/v12_vod_home.json. The version sits in the name,
        // so files with a different version are not the ones written here.
        File(cacheDir, "content_cache/v${CONTENT_CACHE_VERSION}_${type}_home.json").apply {
            parentFile?.mkdirs()
            writeText(gson.toJson(CachedContent(System.currentTimeMillis(), categories, items)))
        }
    }

    private fun writeHomeSuggestionCache(type: String, items: List<VodItem>) {
        // Produces a file such as content_cache/v13_series_home_suggestions.json, holding the same
        // items without categories.
        File(cacheDir, "content_cache/v${HOME_SUGGESTION_CACHE_VERSION}_${type}_home_suggestions.json").apply {
            parentFile?.mkdirs()
            writeText(gson.toJson(CachedHomeContent(System.currentTimeMillis(), items)))
        }
    }

    /**
     * Drops blank or blocked names. Duplicates are matched by id, or by lowercased name when the
     * id is null.
     */
    private fun cleanCategories(categories: List<Category>): List<Category> =
        categories
            .filter { !it.categoryName.isNullOrBlank() && !isBlockedName(it.categoryName) }
            .distinctBy { it.categoryId ?: it.categoryName?.lowercase(Locale.US) }

    private fun cleanItems(items: List<VodItem>, isSeries: Boolean, categories: List<Category>): List<VodItem> {
        val allowedCategoryIds = categories.mapNotNull { it.categoryId }.toSet()
        return items
            .filter { item ->
                val name = item.name?.trim().orEmpty()
                if (name.isBlank()) return@filter false
                if (contentId(item, isSeries) == null) return@filter false
                val poster = item.poster ?: item.cover ?: item.streamIcon
                if (!isUsableImage(poster)) return@filter false
                if (isBlockedName(name)) return@filter false
                // The category check applies only when some category ids are known, and items
                // without a categoryId pass.
                if (allowedCategoryIds.isNotEmpty() && item.categoryId != null && item.categoryId !in allowedCategoryIds) return@filter false
                true
            }
            .distinctBy { "${if (isSeries) "series" else "vod"}:${contentId(it, isSeries) ?: it.name.orEmpty().lowercase(Locale.US)}" }
    }

    /**
     * Orders newest year first, then by the added value, then by num, then by id, all descending.
     * Missing or unparsable values count as 0 and sort last.
     */
    private fun sortedByRecentlyAdded(items: List<VodItem>, isSeries: Boolean): List<VodItem> =
        items.sortedWith(
            compareByDescending<VodItem> { sortYear(it) }
                .thenByDescending { it.added?.toLongOrNull() ?: 0L }
                .thenByDescending { it.num ?: 0 }
                .thenByDescending { if (isSeries) it.seriesId ?: it.streamId ?: 0 else it.streamId ?: 0 }
        )

    /**
     * "2019-05-02" in releaseDate gives 2019. With no date fields, a name like "Film (1999)" gives
     * 1999 through the regex, and no match gives 0.
     */
    private fun sortYear(item: VodItem): Int =
        item.releaseDate?.take(4)?.toIntOrNull()
            ?: item.releaseDateAlt?.take(4)?.toIntOrNull()
            ?: item.year?.toIntOrNull()
            ?: Regex("\\b(19|20)\\d{2}\\b").find(item.name.orEmpty())?.value?.toIntOrNull()
            ?: 0

    /**
     * Series use seriesId and fall back to streamId; movies use streamId only.
     */
    private fun contentId(item: VodItem, isSeries: Boolean): Int? =
        if (isSeries) item.seriesId ?: item.streamId else item.streamId

    /**
     * Channels with num sort ascending and channels without num go last. The index tie-break keeps
     * feed order among equal values, so nums [5, null, 2] become 2, 5, null. If no channel has
     * num, the feed order is kept as is.
     */
    private fun orderedLiveChannels(channels: List<VodItem>): List<VodItem> =
        if (channels.any { it.num != null }) {
            channels
                .withIndex()
                .sortedWith(
                    compareBy<IndexedValue<VodItem>> { it.value.num ?: Int.MAX_VALUE }
                        .thenBy { it.index }
                )
                .map { it.value }
        } else {
            channels
        }

    private fun isUsableImage(value: String?): Boolean {
        val lower = value?.trim()?.lowercase(Locale.US).orEmpty()
        if (lower.isBlank() || lower == "null" || lower == "n/a" || lower == "undefined") return false
        if (listOf("placeholder", "no_image", "default", "adult").any { lower.contains(it) }) return false
        return lower.startsWith("http://") || lower.startsWith("https://")
    }

    private fun isBlockedName(value: String?): Boolean {
        val lower = value?.lowercase(Locale.US).orEmpty()
        // Whole words only, so "Latest" or "Industrial" is not blocked by "test" or "trial".
        return listOf("adult", "xxx", "porn", "test", "trial", "sample", "backup").any { Regex("\\b$it\\b").containsMatchIn(lower) }
    }

    override fun onDestroy() {
        // Keeps the cancelled warmup's completion from starting the next step or HomeActivity.
        hasFinished = true
        // Stops the running warmup; hasFinished, set above, keeps the cancellation from advancing
        // any step.
        currentWarmup?.cancel()
        player?.release()
        player = null
        super.onDestroy()
    }

    /**
     * Gson serializes this shape into the content cache file, with savedAt in epoch milliseconds.
     */
    private data class CachedContent(
        val savedAt: Long,
        val categories: List<Category>,
        val items: List<VodItem>
    )

    private data class CachedHomeContent(
        val savedAt: Long,
        val items: List<VodItem>
    )

    private companion object {
        const val CONTENT_CACHE_VERSION = 12
        const val CONTENT_PAGE_LIMIT = 40
        const val CONTENT_MAX_PAGES = 30
        /**
         * Equals CONTENT_PAGE_LIMIT times CONTENT_MAX_PAGES, so a full run of pages can fill it
         * exactly.
         */
        const val CONTENT_HOME_ITEMS = 1200
        const val HOME_SUGGESTION_CACHE_VERSION = 13
        const val LIVE_BRIDGE_SERVER = "http://bridge.example"
    }
}
