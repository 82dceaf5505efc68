package com.fennerio.player.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerView
import com.fennerio.player.api.LiveMiddlewareApi
import com.fennerio.player.api.XtreamApi
import com.fennerio.player.databinding.ActivityLiveBinding
import com.fennerio.player.models.Category
import com.fennerio.player.models.EpgProgram
import com.fennerio.player.models.VodItem
import com.fennerio.player.ui.adapters.CategoryAdapter
import com.fennerio.player.ui.adapters.LiveChannelAdapter
import com.fennerio.player.utils.SessionManager
import kotlinx.coroutines.Job

class LiveActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLiveBinding
    lateinit var session: SessionManager
    private lateinit var api: XtreamApi
    lateinit var liveMiddlewareApi: LiveMiddlewareApi
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var channelAdapter: LiveChannelAdapter
    private var previewPlayer: ExoPlayer? = null

    // State
    private lateinit var baseUrl: String
    lateinit var username: String
    lateinit var password: String
    private var currentCategoryId: String? = null
    private var activeLiveGroup: Category? = null
    private var currentCategoryName: String = "Live Channels"
    private var currentCategories: List<Category> = emptyList()
    private var rawLiveCategories: List<Category> = emptyList()
    private var liveMainGroups: List<Category> = emptyList()
    private var currentChannels: List<VodItem> = emptyList()

    // Background jobs
    private var logoPreloadJob: Job? = null
    private var channelLoadJob: Job? = null
    private var channelRenderJob: Job? = null
    private var categoryLoadJob: Job? = null
    private var epgJob: Job? = null
    private var loadingChannelCategoryId: String? = null
    private var previewFullscreen = false
    private val handler = Handler(Looper.getMainLooper())
    private val channelCache = mutableMapOf<String, List<VodItem>>()
    private var renderedChannels: List<VodItem> = emptyList()
    private val focusedChannelByCategory = mutableMapOf<String, Int>()
    private val epgCache = mutableMapOf<Int, String>()
    private val epgProgramCache = mutableMapOf<Int, List<EpgProgram>>()
    private val refreshingChannelCategories = mutableSetOf<String>()

    // Access-ordered cache that drops the least recently used media item
    private val mediaItemCache = object : LinkedHashMap<String, MediaItem>(MEDIA_ITEM_CACHE_SIZE, 0.75f, true) {
        // Returning true once size passes MEDIA_ITEM_CACHE_SIZE evicts the least recently accessed
        // entry, so the cache never holds more than 64 items.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, MediaItem>?): Boolean {
            return size > MEDIA_ITEM_CACHE_SIZE
        }
    }
    /**
     * Lazy, so the HTTP factory is built on first use and shared by the HLS and progressive
     * factories.
     */
    private val liveDataSourceFactory by lazy { DefaultHttpDataSource.Factory() }
    private val liveHlsFactory by lazy {
        HlsMediaSource.Factory(liveDataSourceFactory)
            .setAllowChunklessPreparation(true)
    }
    private val liveProgressiveFactory by lazy {
        ProgressiveMediaSource.Factory(liveDataSourceFactory)
    }
    private var previewPlayerView: PlayerView? = null
    private var currentPreviewItem: VodItem? = null
    private var previewStreamId: Int? = null
    private var retryAttempt = 0
    private var retryStreamItem: VodItem? = null
    /**
     * Once focus reaches content, sidebar focus is turned off and its selection is cleared, so the
     * sidebar and content don't both show a selection.
     */
    private val globalFocusListener = ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
        if (isContentFocus(newFocus)) {
            setSidebarFocusEnabled(false)
            clearSidebarSelection()
        }
    }

    private val hideFullscreenInfoRunnable = Runnable {
        binding.fullscreenInfoBar.animate()
            .alpha(0f)
            .setDuration(180)
            .withEndAction {
                // The fade-out ends with GONE only if fullscreen is still on when the 180 ms
                // animation finishes.
                if (previewFullscreen) binding.fullscreenInfoBar.visibility = View.GONE
            }
            .start()
    }
    private val retryRunnable = Runnable {
        // Does nothing when there is no stream to retry or no preview player.
        val item = retryStreamItem ?: return@Runnable
        previewPlayer?.let { player -> playLiveSourceFast(player, item) }
    }
    private var deferredEpgItem: VodItem? = null
    private val deferredEpgRunnable = Runnable {
        deferredEpgItem?.let {
            // Cleared before loadEpg runs, so the pending item is used only once and a new one set
            // during loading is kept.
            deferredEpgItem = null
            loadEpg(it)
        }
    }

    // Clock update runnable
    private val clockRunnable = object : Runnable {
        override fun run() {
            // Locale.US keeps the AM/PM marker in English whatever the device locale is.
            val sdf = java.text.SimpleDateFormat("hh:mm a", java.util.Locale.US)
            binding.liveClock.text = sdf.format(java.util.Date())
            // The runnable posts itself again, so it keeps running until it is removed from the
            // handler.
            handler.postDelayed(this, 30_000) // Update every 30 seconds
        }
    }

    private companion object {
        const val TAG = "LiveLoading"
        /**
         * Sentinel IDs must never match a category ID returned by the server.
         */
        const val FAVORITES_CATEGORY_ID = "__favorites__"
        const val LIVE_BACK_CATEGORY_ID = "__live_back__"
        const val LOGO_PRELOAD_LIMIT = 28
        const val CHANNEL_BATCH_SIZE = 120
        const val CHANNEL_INITIAL_BATCH = 80
        const val CHANNEL_PREFETCH_THRESHOLD = 24
        const val LIVE_BRIDGE_SERVER = "http://bridge.example"
        const val MEDIA_ITEM_CACHE_SIZE = 64
        /**
         * 12 × 60 × 1000 = 720,000 ms; the two lines below give 10 and 30 minutes.
         */
        const val CHANNEL_REFRESH_MS = 12L * 60L * 1000L
        const val EPG_REFRESH_MS = 10L * 60L * 1000L
        const val CATEGORY_REFRESH_MS = 30L * 60L * 1000L
        const val LIVE_MIN_BUFFER_MS = 2_500
        const val LIVE_MAX_BUFFER_MS = 15_000
        const val LIVE_PLAYBACK_BUFFER_MS = 1_000
        const val LIVE_REBUFFER_MS = 2_500
    }

}
