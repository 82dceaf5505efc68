package com.fennerio.player.ui

import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.LinearLayoutManager
import com.fennerio.player.api.ApiResponseParser
import com.fennerio.player.api.LiveMiddlewareApi
import com.fennerio.player.api.XtreamApi
import com.fennerio.player.databinding.ActivityLiveBinding
import com.fennerio.player.models.VodItem
import com.fennerio.player.ui.adapters.LiveChannelAdapter
import com.fennerio.player.utils.SessionManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LiveActivity : AppCompatActivity() {
    private companion object {
        const val FAVORITES_CATEGORY_ID = "__favorites__"
        const val CHANNEL_PAGE_SIZE = 120
        const val CHANNEL_PRELOAD_LOOKAHEAD = 24
        const val INITIAL_CHANNEL_RENDER_COUNT = 80
        const val INITIAL_CHANNEL_LOGO_PRELOAD_COUNT = 28
        const val PREVIEW_EPG_DELAY_MS = 180L
    }

    private lateinit var api: XtreamApi
    private lateinit var binding: ActivityLiveBinding
    private var channelAdapter: LiveChannelAdapter? = null
    private var channelRenderJob: Job? = null
    private var currentCategoryId: String? = null
    lateinit var liveMiddlewareApi: LiveMiddlewareApi
    private var loadingChannelCategoryId: String? = null
    private var logoPreloadJob: Job? = null
    lateinit var password: String
    private var previewPlayer: ExoPlayer? = null
    private var previewStreamId: Int? = null
    lateinit var session: SessionManager
    lateinit var username: String
    private var currentChannels: List<VodItem> = emptyList()
    private var renderedChannels: List<VodItem> = emptyList()
    private val refreshingChannelCategories = mutableSetOf<String>()

    // Tries the live bridge first and falls back to the Xtream API when it fails.
    private suspend fun fetchLiveChannels(categoryId: String?): LiveChannelFetchResult {
        var bridgeError: Throwable? = null
        val bridgeChannels = runCatching {
            ApiResponseParser.vodList(
                liveMiddlewareApi.getLiveStreams(
                    categoryId = categoryId,
                    server = "http://portal.example",
                    username = username,
                    password = password
                )
            )
        }.onFailure { error ->
            bridgeError = error
            Log.w(
                "LiveLoading",
                "live bridge channels failed category=${categoryId.orEmpty()} message=${error.message.orEmpty()}",
                error
            )
        }.getOrNull()
        if (bridgeChannels != null) {
            return LiveChannelFetchResult(orderedLiveChannels(bridgeChannels), false)
        }
        return runCatching {
            val channels = ApiResponseParser.vodList(api.getLive(username, password, categoryId = categoryId))
            // The true flag marks that the channels came from the Xtream fallback rather than the
            // bridge.
            LiveChannelFetchResult(orderedLiveChannels(channels), true)
        }.onSuccess { result ->
            Log.d(
                "LiveLoading",
                "xtream fallback channels category=${categoryId.orEmpty()} count=${result.channels.size}"
            )
        }.getOrElse { error ->
            bridgeError?.let { error.addSuppressed(it) }
            throw error
        }
    }

    // Numbered channels sort by number; equal numbers keep their original order.
    private fun orderedLiveChannels(channels: List<VodItem>): List<VodItem> {
        // With no numbered channel the list keeps its order. Unnumbered channels sort last via
        // Int.MAX_VALUE, and the index tiebreak keeps the sort stable, e.g. nums [5, null, 2, 5]
        // become [2, 5, 5, null].
        if (!channels.any { it.num != null }) return channels
        return channels.withIndex()
            .sortedWith(
                compareBy<IndexedValue<VodItem>> { it.value.num ?: Int.MAX_VALUE }
                    .thenBy { it.index }
            )
            .map { it.value }
    }

    private fun renderChannels(channels: List<VodItem>) {
        val renderStarted = SystemClock.elapsedRealtime()
        currentChannels = channels
        // Resetting to empty makes the first batch count as newly added, so its logos are
        // preloaded.
        renderedChannels = emptyList()
        binding.channelCount.text = "${channels.size} channels"
        channelRenderJob?.cancel()
        val initialEnd = if (channels.isEmpty()) 0 else INITIAL_CHANNEL_RENDER_COUNT.coerceAtMost(channels.size)
        val setupMs = SystemClock.elapsedRealtime() - renderStarted
        Log.d("LiveLoading", "renderChannels count=${channels.size} initial=$initialEnd setup=${setupMs}ms")
        submitRenderedChannels(channels.take(initialEnd), restoreFocus = true)
        updatePreview(channels.firstOrNull())

        val message = when {
            channels.isNotEmpty() -> ""
            currentCategoryId == FAVORITES_CATEGORY_ID -> "No favorite channels"
            // While this category is still loading, an empty list is not reported as empty.
            loadingChannelCategoryId == currentCategoryId -> ""
            else -> "No channels in this category"
        }
        showMessage(message)
    }

    private fun submitRenderedChannels(
        channels: List<VodItem>,
        restoreFocus: Boolean = false
    ) {
        val alreadyRendered = renderedChannels.size
        renderedChannels = channels
        // Focus is restored once the adapter has committed the new list.
        channelAdapter?.submitList(channels.toList()) {
            if (restoreFocus && currentChannels.isNotEmpty()) {
                val targetPosition = savedFocusedChannelPosition()
                // The saved position may lie past the rendered rows. This submits without
                // restoreFocus, so it does not re-enter this callback.
                ensureRenderedThrough(targetPosition)
                focusChannelAt(targetPosition)
            }
        }
        // Only rows appended since the last submit get logos preloaded. The clamp keeps drop in
        // range when the list shrinks.
        val addedChannels = channels.drop(alreadyRendered.coerceAtMost(channels.size))
        preloadChannelLogos(addedChannels)
    }

    private fun maybeAppendChannelBatch(force: Boolean = false) {
        if (currentChannels.size <= renderedChannels.size) return

        val layoutManager = binding.channelRecycler.layoutManager as? LinearLayoutManager
        val lastVisible = layoutManager?.findLastVisibleItemPosition() ?: 0
        // A page is appended once the last visible row comes within 24 rows of the end, e.g. 80
        // rendered gives threshold 56 and the next end is 200, capped at the total.
        val threshold = renderedChannels.size - CHANNEL_PRELOAD_LOOKAHEAD
        if (!force && lastVisible < threshold) return

        val renderedEnd = (renderedChannels.size + CHANNEL_PAGE_SIZE).coerceAtMost(currentChannels.size)
        submitRenderedChannels(currentChannels.take(renderedEnd))
    }

    private fun ensureRenderedThrough(position: Int) {
        // Renders a full page past the target, e.g. position 150 renders through 270 or the total.
        if (position < renderedChannels.size || currentChannels.isEmpty()) return
        val renderedEnd = (position + CHANNEL_PAGE_SIZE).coerceAtMost(currentChannels.size)
        submitRenderedChannels(currentChannels.take(renderedEnd))
    }

    private fun preloadChannelLogos(channels: List<VodItem>) {
        val urls = channels.asSequence()
            .mapNotNull { it.channelLogoUrl }
            .filter { it.isLogoPreloadable() }
            .take(INITIAL_CHANNEL_LOGO_PRELOAD_COUNT)
            .toList()
        if (urls.isEmpty()) return
        logoPreloadJob = lifecycleScope.launch {
            preloadLogoImages(urls, this@LiveActivity)
        }
    }

    private fun renderFavoriteChannels() {
        renderChannels(session.getLiveFavoriteItems())
    }

    private fun toggleLiveFavorite(item: VodItem): Boolean {
        val added = session.toggleLiveFavorite(item)
        // Only a removal re-renders the favorites view, because the removed row must disappear
        // from it.
        if (currentCategoryId == FAVORITES_CATEGORY_ID && !added) {
            renderFavoriteChannels()
        }
        return added
    }

    // A null category means all live channels.
    private fun categoryCacheKey(categoryId: String?): String = categoryId ?: "__all_live__"

    private fun isLiveCacheFresh(name: String, maxAgeMs: Long): Boolean {
        val ageMs = session.liveCacheAgeMs(name)
        // A negative age counts as stale.
        return ageMs != null && ageMs in 0L..maxAgeMs
    }

    /**
     * Returns false while a refresh for this key is already running. endChannelRefresh must run to
     * allow the next one.
     */
    private fun beginChannelRefresh(cacheKey: String): Boolean = refreshingChannelCategories.add(cacheKey)

    private fun endChannelRefresh(cacheKey: String) {
        refreshingChannelCategories.remove(cacheKey)
    }

    // A click on the channel already playing in the preview opens it fullscreen.
    private fun handleChannelClick(item: VodItem) {
        rememberFocusedChannel(item)
        // Channels without a stream id only update the remembered focus.
        val streamId = item.streamId ?: return
        if (previewStreamId == streamId && previewPlayer != null &&
            binding.previewVideoHost.visibility == View.VISIBLE
        ) {
            showFullscreenPreview(item)
            return
        }
        // The EPG is fetched 180 ms later so the preview starts first.
        updatePreview(item, loadEpgNow = false)
        startChannelPreview(item)
        scheduleEpgLoad(item, PREVIEW_EPG_DELAY_MS)
    }

}
