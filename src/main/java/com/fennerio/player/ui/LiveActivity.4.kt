package com.fennerio.player.ui

import android.os.SystemClock
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fennerio.player.databinding.ActivityLiveBinding
import com.fennerio.player.models.VodItem
import com.fennerio.player.utils.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLiveBinding
    private var channelLoadJob: Job? = null
    private var currentCategoryId: String? = null
    private var epgJob: Job? = null
    internal lateinit var session: SessionManager
    private val channelCache = mutableMapOf<String, List<VodItem>>()
    private var loadingChannelCategoryId: String? = null
    private var currentChannels: List<VodItem> = emptyList()
    private var channelRenderJob: Job? = null

    private fun loadChannels() {
        val loadStartedAt = SystemClock.elapsedRealtime()
        binding.liveTitle.text = "Channels"
        // Cancel earlier loads and renders first so a slower job for the previous category cannot
        // draw over this one.
        epgJob?.cancel()
        channelLoadJob?.cancel()
        channelRenderJob?.cancel()
        // Marks this category as still loading; every path below that finishes or gives up clears
        // it.
        loadingChannelCategoryId = currentCategoryId
        Log.d("LiveLoading", "loadChannels start category=${currentCategoryId ?: ""}")
        if (currentCategoryId == "__favorites__") {
            loadingChannelCategoryId = null
            renderFavoriteChannels()
            return
        }
        val cacheKey = categoryCacheKey(currentCategoryId)
        val cachedChannels = channelCache[cacheKey]
        if (cachedChannels != null) {
            loadingChannelCategoryId = null
            Log.d("LiveLoading", "memory cache hit category=$cacheKey count=${cachedChannels.size} elapsed=${SystemClock.elapsedRealtime() - loadStartedAt}ms")
            renderChannels(cachedChannels)
            // The memory-cached list is shown at once and is only replaced if the background
            // refresh returns while this category is still current.
            refreshChannelsInBackground(currentCategoryId, cacheKey, renderIfCurrent = true)
            return
        }
        showMessage("")
        channelLoadJob = lifecycleScope.launch {
            val categoryId = currentCategoryId
            val diskStartedAt = SystemClock.elapsedRealtime()
            val diskChannels = withContext(Dispatchers.IO) { diskCachedChannels(categoryId) }
            // The category changed during the disk read, so this result is dropped.
            if (categoryId != currentCategoryId) return@launch
            // Show disk-cached channels right away; only go to the API when that cache is stale.
            if (diskChannels != null) {
                channelCache[cacheKey] = diskChannels
                loadingChannelCategoryId = null
                val diskCount = diskChannels.size
                val diskElapsed = SystemClock.elapsedRealtime() - diskStartedAt
                val totalElapsed = SystemClock.elapsedRealtime() - loadStartedAt
                Log.d("LiveLoading", "disk cache hit category=$cacheKey count=$diskCount disk=${diskElapsed}ms total=${totalElapsed}ms")
                renderChannels(diskChannels)
                val cacheName = session.liveChannelCacheName(categoryId)
                // 720000 ms is 12 minutes; within that window the disk copy is shown and no
                // network call is made.
                if (isLiveCacheFresh(cacheName, 720000L)) return@launch
                // A stale disk list stays on screen while the category is marked loading again for
                // the API fetch.
                loadingChannelCategoryId = categoryId
            }
            val diskElapsed = SystemClock.elapsedRealtime() - diskStartedAt
            Log.d("LiveLoading", "cache miss category=$cacheKey disk=${diskElapsed}ms")
            try {
                // If another refresh already holds this key, stop here and leave whatever list is
                // showing.
                if (!beginChannelRefresh(cacheKey)) return@launch
                val apiStartedAt = SystemClock.elapsedRealtime()
                val fetchResult = withContext(Dispatchers.IO) { fetchLiveChannels(categoryId) }
                val channels = fetchResult.channels
                // Fallback results are not written to the disk cache.
                if (!fetchResult.fromFallback) withContext(Dispatchers.IO) { saveChannelsToDisk(categoryId, channels) }
                // Release the key before the category check so it is freed even when this result
                // is discarded.
                endChannelRefresh(cacheKey)
                if (categoryId != currentCategoryId) return@launch
                val apiElapsed = SystemClock.elapsedRealtime() - apiStartedAt
                channelCache[cacheKey] = channels
                loadingChannelCategoryId = null
                Log.d("LiveLoading", "api loaded category=$cacheKey count=${channels.size} apiAndParse=${apiElapsed}ms total=${SystemClock.elapsedRealtime() - loadStartedAt}ms")
                renderChannels(channels)
            } catch (throwable: Exception) {
                endChannelRefresh(cacheKey)
                loadingChannelCategoryId = null
                if (isDnsError(throwable)) {
                    showMessage("Network/DNS error")
                    return@launch
                }
                // Clear to an empty list only when nothing is shown or this category had no disk
                // copy, so a stale list survives a failed fetch.
                if (currentChannels.isEmpty() || (categoryId == currentCategoryId && diskChannels == null)) {
                    val emptyChannels = emptyList<VodItem>()
                    channelCache[cacheKey] = emptyChannels
                    renderChannels(emptyChannels)
                }
                showMessage("Live unavailable")
            }
        }
    }

    private fun refreshChannelsInBackground(categoryId: String?, cacheKey: String, renderIfCurrent: Boolean) {
        if (categoryId == "__favorites__") return
        if (isLiveCacheFresh(session.liveChannelCacheName(categoryId), 720000L)) return
        if (!beginChannelRefresh(cacheKey)) return
        // This job is not kept in any field, so loadChannels never cancels it; it fills the cache
        // even after the category changes.
        lifecycleScope.launch {
            try {
                val startedAt = SystemClock.elapsedRealtime()
                val fetchResult = withContext(Dispatchers.IO) { fetchLiveChannels(categoryId) }
                val channels = fetchResult.channels
                if (!fetchResult.fromFallback) withContext(Dispatchers.IO) { saveChannelsToDisk(categoryId, channels) }
                channelCache[cacheKey] = channels
                Log.d("LiveLoading", "background channel refresh category=$cacheKey count=${channels.size} elapsed=${SystemClock.elapsedRealtime() - startedAt}ms")
                if (renderIfCurrent && categoryId == currentCategoryId) {
                    loadingChannelCategoryId = null
                    renderChannels(channels)
                }
            } catch (throwable: Exception) {
                Log.d("LiveLoading", "background channel refresh failed category=$cacheKey message=${throwable.message.orEmpty()}")
            } finally {
                endChannelRefresh(cacheKey)
            }
        }
    }
}
