/*
 * Runs a live-TV browser with a category column, a channel list and one preview player that can be
 * taken fullscreen. Categories come from a cached copy, then from the live bridge or the provider
 * API, and are grouped into main groups with a Favorites entry first. Choosing a subcategory runs
 * loadChannels, which tries the memory cache, then the disk cache, then the network, and renders
 * the list in growing slices while the user scrolls. Focusing a row fills the preview panel and
 * its EPG text, and clicking plays the channel in a single ExoPlayer whose one PlayerView moves
 * between the mini and fullscreen hosts. Coroutine callbacks compare currentCategoryId,
 * previewStreamId and currentPreviewItem with the values they captured, so results for a category
 * or channel that is no longer shown are dropped.
 */
package com.fennerio.player.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fennerio.player.R
import com.fennerio.player.api.ApiClient
import com.fennerio.player.api.ApiResponseParser
import com.fennerio.player.api.LiveMiddlewareApi
import com.fennerio.player.api.XtreamApi
import com.fennerio.player.databinding.ActivityLiveBinding
import com.fennerio.player.models.Category
import com.fennerio.player.models.EpgProgram
import com.fennerio.player.models.VodItem
import com.fennerio.player.ui.adapters.CategoryAdapter
import com.fennerio.player.ui.adapters.LiveChannelAdapter
import com.fennerio.player.utils.SessionManager
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutines run in lifecycleScope, which uses the main dispatcher, and switch to Dispatchers.IO
 * only inside withContext blocks, so every field below is read and written on the main thread.
 */
class LiveActivity : AppCompatActivity() {
    // Layout tree generated from activity_live.xml.
    private lateinit var binding: ActivityLiveBinding
    /**
     * Source of the stored server URL, credentials, live favorites and cache ages; it is assigned
     * in onCreate, and reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var session: SessionManager
    private lateinit var api: XtreamApi
    /**
     * Client for the live bridge; fetchLiveChannels always tries it before the provider API.
     */
    lateinit var liveMiddlewareApi: LiveMiddlewareApi
    /**
     * Fills the left column with either the main groups or one group's subcategories, depending on
     * activeLiveGroup.
     */
    private lateinit var categoryAdapter: CategoryAdapter
    /**
     * Shows only the renderedChannels prefix of currentChannels, never the whole list at once.
     */
    private lateinit var channelAdapter: LiveChannelAdapter
    // Lazily-created ExoPlayer instance reused by both mini preview and fullscreen preview.
    private var previewPlayer: ExoPlayer? = null

    // State
    // Server base URL used to build /live/... stream URLs from this activity.
    private lateinit var baseUrl: String
    // Account username used to build live stream URLs.
    lateinit var username: String
    // Account password used to build live stream URLs.
    lateinit var password: String
    /**
     * Selected subcategory, or Favorites; null means none is selected, which categoryCacheKey maps
     * to the all-channels key.
     */
    private var currentCategoryId: String? = null
    /**
     * Null while the column lists main groups; set to a group while its subcategories and the Back
     * row are listed, and the category click, onBackPressed and dispatchKeyEvent all branch on it.
     */
    private var activeLiveGroup: Category? = null
    /**
     * Shown as the screen title when a group opens, falling back to a default name when the
     * category has none.
     */
    private var currentCategoryName: String = "Live Channels"
    /**
     * Exactly the list last given to categoryAdapter, so positions used by focusCategoryAt and
     * focusCurrentCategory index into it.
     */
    private var currentCategories: List<Category> = emptyList()
    /**
     * Unfiltered categories from the last applyLiveCategories call; categoriesForGroup filters
     * this list each time a group opens.
     */
    private var rawLiveCategories: List<Category> = emptyList()
    /**
     * The Favorites entry followed by one entry per group built by buildLiveMainGroups.
     */
    private var liveMainGroups: List<Category> = emptyList()
    /**
     * Full channel list of the selected category; renderedChannels is always a prefix of it, and
     * zapping and focus positions refer to it.
     */
    private var currentChannels: List<VodItem> = emptyList()

    // Background jobs
    private var logoPreloadJob: Job? = null
    /**
     * Cancelled at the start of every loadChannels call so a slower earlier load cannot render
     * into the newly chosen category.
     */
    private var channelLoadJob: Job? = null
    /**
     * Cancelled by loadChannels and renderChannels; no code shown here assigns it.
     */
    private var channelRenderJob: Job? = null
    /**
     * Replaced on each loadCategories call after cancelling the previous request.
     */
    private var categoryLoadJob: Job? = null
    // Active EPG loader job so quick channel switches never update the wrong side-panel rows.
    private var epgJob: Job? = null
    /**
     * Category whose channels are still being fetched; while it equals currentCategoryId,
     * renderChannels shows no "No channels" message for an empty list, because that list may only
     * be a placeholder.
     */
    private var loadingChannelCategoryId: String? = null
    // Tracks whether the single PlayerView currently belongs to the fullscreen host instead of the mini host.
    private var previewFullscreen = false
    // Handler used for the short retry delay after a preview network drop.
    private val handler = Handler(Looper.getMainLooper())
    /**
     * In-memory channel lists keyed by categoryCacheKey; a hit here renders instantly and only
     * starts a background refresh when the disk cache is stale.
     */
    private val channelCache = mutableMapOf<String, List<VodItem>>()
    /**
     * Prefix of currentChannels currently submitted to the adapter; its size is the base for
     * appending the next slice.
     */
    private var renderedChannels: List<VodItem> = emptyList()
    /**
     * Last focused row per category key, so reopening a category or leaving fullscreen returns to
     * the same channel.
     */
    private val focusedChannelByCategory = mutableMapOf<String, Int>()
    // Main-thread EPG text cache keyed by channel id.
    private val epgCache = mutableMapOf<Int, String>()
    // Last fetched EPG rows, used to keep fullscreen info from reloading the same program list.
    private val epgProgramCache = mutableMapOf<Int, List<EpgProgram>>()
    /**
     * Category keys with a network fetch in flight; since Set.add returns false for a duplicate,
     * beginChannelRefresh refuses a second concurrent fetch of the same category.
     */
    private val refreshingChannelCategories = mutableSetOf<String>()

    // MediaItem objects reused per stream id so switching back to a channel skips rebuilding them.
    // Access-ordered cache that drops the least recently used media item
    private val mediaItemCache = object : LinkedHashMap<Int, MediaItem>(MEDIA_ITEM_CACHE_SIZE, 0.75f, true) {
        // LinkedHashMap calls this after every insert; with access order set to true the eldest
        // entry is the one read or written longest ago, so inserting a 65th distinct stream id
        // drops that entry.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, MediaItem>?): Boolean {
            return size > MEDIA_ITEM_CACHE_SIZE
        }
    }
    /**
     * Built on first playback and shared by both media source factories.
     */
    private val liveDataSourceFactory by lazy { LiveDataSourceFactory() }
    /**
     * Chunkless preparation lets an HLS stream prepare from the playlist alone when it declares
     * enough format information, skipping a first segment download.
     */
    private val liveHlsFactory by lazy {
        HlsMediaSource.Factory(liveDataSourceFactory)
            .setAllowChunklessPreparation(true)
    }
    /**
     * Used for MPEG-TS and for any stream URL that does not end in .m3u8.
     */
    private val liveProgressiveFactory by lazy {
        ProgressiveMediaSource.Factory(liveDataSourceFactory)
    }
    // Single PlayerView reparented between the mini host and fullscreen host to avoid duplicate video surfaces.
    private var previewPlayerView: PlayerView? = null
    // Channel currently visible in preview, used by EPG and fullscreen info on stale callbacks.
    private var currentPreviewItem: VodItem? = null
    /**
     * Stream id loaded into the preview player, or null when nothing is loaded; handleChannelClick
     * compares it to detect a second click, and onResume restarts playback only when it is set.
     */
    private var previewStreamId: Int? = null
    // Retry counter, used with a capped linear backoff for short preview drops.
    private var retryAttempt = 0
    // Last item that should be retried after the current TS stream has a short network pause.
    private var retryStreamItem: VodItem? = null
    /**
     * When focus lands anywhere inside either list, the sidebar buttons become unfocusable so
     * D-pad moves stay in the lists; only onNavigateLeft in the category adapter turns them
     * focusable again.
     */
    private val globalFocusListener = ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
        if (isContentFocus(newFocus)) {
            setSidebarFocusEnabled(false)
            clearSidebarSelection()
        }
    }

    /**
     * Fades the info bar to alpha 0 over 180 ms; showFullscreenInfoTemporarily resets the alpha to
     * 1 before it shows the bar again.
     */
    private val hideFullscreenInfoRunnable = Runnable {
        binding.fullscreenInfoBar.animate()
            .alpha(0f)
            .setDuration(180)
            .withEndAction {
                if (previewFullscreen) binding.fullscreenInfoBar.visibility = View.GONE
            }
            .start()
    }
    // Retry action posted with a delay, isolated into a property so it can be removed from callbacks cleanly.
    private val retryRunnable = Runnable {
        // Does nothing when there is no stream to retry or no preview player.
        // Stopping or releasing the preview clears retryStreamItem, which turns a retry that is
        // already posted into a no-op.
        val item = retryStreamItem ?: return@Runnable
        // Replays the channel from the start, since playLiveSourceFast resets the position.
        previewPlayer?.let { player -> playLiveSourceFast(player, item) }
    }
    /**
     * Most recent channel waiting for an EPG load; each scheduleEpgLoad call overwrites it, so
     * only the last channel in a quick burst of clicks or zaps is loaded.
     */
    private var deferredEpgItem: VodItem? = null
    /**
     * The item is cleared before loadEpg runs, so a second run of the same posted runnable does
     * nothing.
     */
    private val deferredEpgRunnable = Runnable {
        deferredEpgItem?.let {
            deferredEpgItem = null
            loadEpg(it)
        }
    }

    // Clock update runnable
    private val clockRunnable = object : Runnable {
        // Shows 12-hour time such as "09:05 PM" and posts itself again every 30 seconds; onDestroy
        // ends the loop by removing all handler callbacks.
        override fun run() {
            val sdf = SimpleDateFormat("hh:mm a", Locale.US)
            binding.liveClock.text = sdf.format(Date())
            handler.postDelayed(this, 30_000) // Update every 30 seconds
        }
    }

    /**
     * Time windows below are cache ages compared by isLiveCacheFresh: 12 minutes for channels, 10
     * for EPG, 30 for categories.
     */
    private companion object {
        const val TAG = "LiveLoading"
        const val FAVORITES_CATEGORY_ID = "__favorites__"
        const val LIVE_BACK_CATEGORY_ID = "__live_back__"
        const val LOGO_PRELOAD_LIMIT = 28
        const val CHANNEL_BATCH_SIZE = 120
        const val CHANNEL_INITIAL_BATCH = 80
        const val CHANNEL_PREFETCH_THRESHOLD = 24
        const val LIVE_BRIDGE_SERVER = "http://bridge.example"
        const val MEDIA_ITEM_CACHE_SIZE = 64
        const val CHANNEL_REFRESH_MS = 12L * 60L * 1000L
        const val EPG_REFRESH_MS = 10L * 60L * 1000L
        const val CATEGORY_REFRESH_MS = 30L * 60L * 1000L
        /**
         * Passed to DefaultLoadControl in order: keep at least 2.5 s buffered, at most 15 s, start
         * after 1 s, and resume after a rebuffer once 2.5 s is buffered.
         */
        const val LIVE_MIN_BUFFER_MS = 2_500
        const val LIVE_MAX_BUFFER_MS = 15_000
        const val LIVE_PLAYBACK_BUFFER_MS = 1_000
        const val LIVE_REBUFFER_MS = 2_500
        /**
         * Rows added per slice by maybeAppendChannelBatch and ensureRenderedThrough.
         */
        const val CHANNEL_PAGE_SIZE = 120
        /**
         * Scrolling within this many rows of the rendered end triggers the next slice.
         */
        const val CHANNEL_PRELOAD_LOOKAHEAD = 24
        /**
         * Rows shown when a channel list is first rendered.
         */
        const val INITIAL_CHANNEL_RENDER_COUNT = 80
        /**
         * Upper limit on logo URLs preloaded for each newly added slice.
         */
        const val INITIAL_CHANNEL_LOGO_PRELOAD_COUNT = 28
        /**
         * Delay before loading EPG after a click or zap so playback starts first.
         */
        const val PREVIEW_EPG_DELAY_MS = 180L
    }

    /**
     * Order matters: the binding must exist before any view access, the session before the API
     * clients, and the adapters before the recyclers; the preview is reset before categories start
     * loading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableImmersiveFullscreen(this)
        binding = ActivityLiveBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.keepScreenOn = true

        session = SessionManager(this)
        baseUrl = session.baseUrl.trimEnd('/')
        username = session.username
        password = session.password
        api = ApiClient.xtreamApi(baseUrl)
        liveMiddlewareApi = ApiClient.liveMiddlewareApi()

        // Category click has three outcomes: the Back row returns to main groups, a main group
        // other than Favorites opens its subcategories, and a subcategory or Favorites loads
        // channels.
        categoryAdapter = CategoryAdapter(
            layoutRes = R.layout.item_live_category,
            onClick = { category ->
                val categoryId = category.categoryId
                if (categoryId == LIVE_BACK_CATEGORY_ID) {
                    // Back row, always at index 0 of a subcategory list.
                    showLiveMainGroups(requestFocus = true)
                    return@CategoryAdapter
                }

                if (activeLiveGroup == null && categoryId != FAVORITES_CATEGORY_ID) {
                    // Only reached while main groups are shown, i.e. activeLiveGroup is null.
                    showLiveSubcategories(category)
                    return@CategoryAdapter
                }

                if (categoryId != currentCategoryId || currentChannels.isEmpty()) {
                    currentCategoryId = categoryId
                    currentCategoryName = category.categoryName ?: "Live Channels"
                    loadChannels()
                }
            },
            onMove = { pos, direction -> focusCategoryAt(pos + direction) },
            onNavigateLeft = {
                setSidebarFocusEnabled(true)
                binding.sideLiveButton.requestFocus()
                true
            },
            onNavigateRight = {
                if ((activeLiveGroup != null || currentCategoryId == FAVORITES_CATEGORY_ID) && currentChannels.isNotEmpty()) {
                    // Right moves into the channel list only when a subcategory or Favorites is
                    // open and has channels, landing on the row remembered for that category.
                    val pos = savedFocusedChannelPosition()
                    focusChannelAt(pos)
                }
                true
            }
        )

        // Focusing a row updates the preview text and starts an EPG load but does not play;
        // clicking plays or goes fullscreen.
        channelAdapter = LiveChannelAdapter(
            onClick = { handleChannelClick(it) },
            onFocus = {
                rememberFocusedChannel(it)
                updatePreview(it)
            },
            isFavorite = { session.isLiveFavorite(it.streamId) },
            onFavoriteClick = { item -> toggleLiveFavorite(item) },
            onMove = { pos, direction -> focusChannelAt(pos + direction) }
        )

        binding.categoryRecycler.apply {
            layoutManager = LinearLayoutManager(this@LiveActivity).apply {
                // Number of rows laid out ahead of time when the list first appears.
                initialPrefetchItemCount = 6
            }
            adapter = categoryAdapter
            setHasFixedSize(true)
            // No item animations, so each appended slice and favorite toggle redraws at once.
            itemAnimator = null
            setItemViewCacheSize(10)
            // Same sidebar lock as globalFocusListener, for focus landing on the recycler itself.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    setSidebarFocusEnabled(false)
                    clearSidebarSelection()
                }
            }
        }

        binding.channelRecycler.apply {
            layoutManager = LinearLayoutManager(this@LiveActivity).apply {
                initialPrefetchItemCount = 8
            }
            adapter = channelAdapter
            setHasFixedSize(true)
            itemAnimator = null
            setItemViewCacheSize(14)
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    setSidebarFocusEnabled(false)
                    clearSidebarSelection()
                }
            }
            // Allows up to 48 recycled rows of view type 0 in the pool for fast scrolling through
            // long lists.
            recycledViewPool.setMaxRecycledViews(0, 48)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Checked on every scroll step; maybeAppendChannelBatch returns early until
                    // the user nears the rendered end.
                    maybeAppendChannelBatch()
                }
            })
        }

        binding.backButton.setOnClickListener { finish() }

        setupSideNavigation()

        // Removed again in onDestroy while the observer is still alive.
        binding.root.viewTreeObserver.addOnGlobalFocusChangeListener(globalFocusListener)

        // Runs once now so the clock shows immediately, then repeats every 30 seconds.
        clockRunnable.run()

        // Toggles the favorite of the channel in the preview and refreshes both the star here and
        // the star on the focused row.
        binding.previewFavorite.setOnClickListener {
            val item = currentPreviewItem ?: return@setOnClickListener
            toggleLiveFavorite(item)
            updatePreviewFavorite(item)
            focusedChannelPosition()?.let { channelAdapter.notifyItemChanged(it) }
        }

        // A click on the fullscreen view shows the info bar for another three seconds.
        binding.fullscreenPreviewRoot.setOnClickListener { showFullscreenInfoTemporarily() }

        // Acts on key release only; confirm keys leave fullscreen.
        binding.fullscreenPreviewRoot.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_UP) return@setOnKeyListener false
            when {
                isConfirmKey(keyCode) -> {
                    exitFullscreenPreview()
                    true
                }
                else -> false
            }
        }

        // Resets the panel to "Select a channel" before any category or channel exists.
        updatePreview(null)
        loadCategories()
    }

    // ── Sidebar navigation ───────────────────────────────

    private fun setupSideNavigation() {
        // Starts with no sidebar button highlighted.
        clearSidebarSelection()

        val sideButtons =
            listOf(
                binding.sideHomeButton,
                binding.sideMoviesButton,
                binding.sideSeriesButton,
                binding.sideLiveButton,
                binding.sideCategoriesButton,
                binding.sideSettingsButton
            )

        sideButtons.forEach { btn ->
            btn.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    // Only the button that just gained focus stays selected.
                    sideButtons.forEach { it.isSelected = it == v }
                } else {
                    v.isSelected = false
                }
            }
        }

        // Leaving for another section finishes this activity, which releases the player in
        // onDestroy.
        binding.sideHomeButton.setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
        binding.sideMoviesButton.setOnClickListener {
            startActivity(Intent(this, ContentActivity::class.java).putExtra("content_type", "movies"))
            finish()
        }
        binding.sideSeriesButton.setOnClickListener {
            startActivity(Intent(this, ContentActivity::class.java).putExtra("content_type", "series"))
            finish()
        }
        // The Live button moves focus into the channel list and locks the sidebar.
        binding.sideLiveButton.setOnClickListener {
            clearSidebarSelection()
            setSidebarFocusEnabled(false)
            binding.channelRecycler.requestFocus()
        }
        binding.sideCategoriesButton.setOnClickListener {
            clearSidebarSelection()
            setSidebarFocusEnabled(false)
            binding.categoryRecycler.requestFocus()
        }
        // Settings opens on top without finishing, so returning resumes this screen and onResume
        // restarts playback.
        binding.sideSettingsButton.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
    }

    /**
     * jumpDrawablesToCurrentState skips state-change animations, so highlights disappear
     * immediately.
     */
    private fun clearSidebarSelection() {
        sidebarButtons().forEach { button ->
            button.isSelected = false
            button.isPressed = false
            button.isActivated = false
            button.jumpDrawablesToCurrentState()
        }
    }

    /**
     * Buttons lose focus before becoming unfocusable; touch-mode focus stays off in both states.
     */
    private fun setSidebarFocusEnabled(enabled: Boolean) {
        sidebarButtons().forEach { button ->
            if (!enabled) {
                button.clearFocus()
                button.isSelected = false
                button.isPressed = false
                button.isActivated = false
                button.jumpDrawablesToCurrentState()
            }
            button.isFocusable = enabled
            button.isFocusableInTouchMode = false
        }
    }

    private fun sidebarButtons(): List<View> = listOf(
        binding.sideHomeButton,
        binding.sideMoviesButton,
        binding.sideSeriesButton,
        binding.sideLiveButton,
        binding.sideCategoriesButton,
        binding.sideSettingsButton,
    )

    /**
     * True for a focused view inside either the category or the channel list.
     */
    private fun isContentFocus(view: View?): Boolean {
        return view != null && (isDescendantOf(view, binding.categoryRecycler) || isDescendantOf(view, binding.channelRecycler))
    }

    /**
     * Walks up the parent chain; the root's parent is not a View, so the cast yields null and the
     * loop ends.
     */
    private fun isDescendantOf(view: View?, parent: View): Boolean {
        var current = view
        while (current != null) {
            if (current === parent) return true
            current = current.parent as? View
        }
        return false
    }

    /**
     * A cached list is applied first; if it is fresh the request stops there, otherwise the
     * network result replaces it.
     */
    private fun loadCategories() {
        showMessage("Loading live categories...")
        categoryLoadJob?.cancel()
        categoryLoadJob = lifecycleScope.launch {
            val cached = withContext(Dispatchers.IO) { cachedCategories() }
            if (!cached.isNullOrEmpty()) {
                applyLiveCategories(cached)
                // Uses the cache name "categories" and the 30-minute window.
                if (isLiveCacheFresh("categories", CATEGORY_REFRESH_MS)) return@launch
            }
            try {
                val startedAt = SystemClock.elapsedRealtime()
                // The live bridge first; the provider when the bridge fails or has none.
                val categories = withContext(Dispatchers.IO) {
                    // Bridge errors are swallowed and an empty bridge result also falls back, so
                    // only a failing provider request reaches the catch block.
                    runCatching { fetchRemoteCategories() }.getOrNull().orEmpty()
                        .ifEmpty { ApiResponseParser.categoryList(api.getLiveCategories(username, password)) }
                }
                // The fetched list is saved even when it is empty.
                withContext(Dispatchers.IO) { saveRemoteCategories(categories) }
                Log.d(TAG, "live categories refreshed count=${categories.size} elapsed=${SystemClock.elapsedRealtime() - startedAt}ms")
                applyLiveCategories(categories)
            } catch (ex: Exception) {
                // A DNS failure always shows a network message; other failures show an error and
                // clear the column only when there was no cached list, so a cached list stays on
                // screen.
                if (ex.isDnsError()) {
                    showMessage("Network/DNS error")
                } else if (cached.isNullOrEmpty()) {
                    liveMainGroups = emptyList()
                    currentCategories = emptyList()
                    categoryAdapter.submit(currentCategories, selectedCategoryId = null)
                    showMessage("Live categories unavailable")
                }
            }
        }
    }

    /**
     * Favorites is always the first main group; if a group was open, its subcategories are rebuilt
     * from the new list instead of returning to the main groups.
     */
    private fun applyLiveCategories(categories: List<Category>) {
        rawLiveCategories = categories
        liveMainGroups = listOf(Category(categoryId = FAVORITES_CATEGORY_ID, categoryName = "★  Favorites")) + buildLiveMainGroups(categories)
        val group = activeLiveGroup
        if (group == null) {
            showLiveMainGroups(requestFocus = false)
        } else {
            showLiveSubcategories(group, requestFocus = false)
        }
    }

    /**
     * Opening a group clears the selected subcategory, so no category row is highlighted until one
     * is chosen.
     */
    private fun showLiveSubcategories(group: Category, requestFocus: Boolean = true) {
        activeLiveGroup = group
        currentCategoryId = null
        currentCategoryName = group.anyboxGroupName ?: group.categoryName ?: "Live"
        binding.liveTitle.text = currentCategoryName
        val subcategories = categoriesForGroup(group)
        setLiveSubcategoryItems(subcategories, requestFocus)
        // An empty message only hides the empty text and shows no toast.
        showMessage("")
    }

    /**
     * Clears the group and the selected category; the channel list itself is left as it was.
     */
    private fun showLiveMainGroups(requestFocus: Boolean) {
        activeLiveGroup = null
        currentCategoryId = null
        currentCategoryName = "Live Groups"
        currentCategories = liveMainGroups
        categoryAdapter.submit(currentCategories, selectedCategoryId = null)
        if (!requestFocus) return
        // Posted so the recycler has laid out the new items; if row 0 still has no view holder,
        // focus does not move.
        binding.categoryRecycler.post {
            binding.categoryRecycler.scrollToPosition(0)
            binding.categoryRecycler.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
        }
    }

    private fun setLiveSubcategoryItems(subcategories: List<Category>, requestFocus: Boolean) {
        // The Back row takes index 0, so subcategory N of the group sits at position N + 1.
        currentCategories = listOf(Category(categoryId = LIVE_BACK_CATEGORY_ID, categoryName = "← Back")) + subcategories
        // Marks the selected subcategory; called from showLiveSubcategories, currentCategoryId is
        // always null at this point.
        categoryAdapter.submit(currentCategories, currentCategoryId)
        if (!requestFocus) return
        binding.categoryRecycler.post {
            binding.categoryRecycler.scrollToPosition(0)
            binding.categoryRecycler.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
        }
    }

    // Each main group takes its name and icon from the first category seen with that group id.
    private fun buildLiveMainGroups(categories: List<Category>): List<Category> {
        // Blank or missing group ids are merged into "other"; groupBy keeps first-seen order, so
        // ids " sports", "sports" and null give the groups "sports" and "other" in that order.
        return categories.groupBy { it.anyboxGroupId?.trim()?.takeIf(String::isNotBlank) ?: "other" }
            .map { (groupId, items) ->
                val groupName = items.first().anyboxGroupName?.trim()?.takeIf(String::isNotBlank)
                    ?: when (groupId) {
                        "other" -> "Other"
                        else -> groupId.replaceFirstChar { it.uppercase(Locale.ROOT) }
                    }
                // An icon of "X" with the name "Sports" gives the label "X  Sports"; a name
                // already starting with the icon is left as it is.
                val groupIcon = items.first().anyboxGroupIcon?.trim()?.takeIf(String::isNotBlank)
                Category(
                    categoryId = groupId,
                    categoryName = if (groupIcon != null && !groupName.startsWith(groupIcon)) {
                        "$groupIcon  $groupName"
                    } else {
                        groupName
                    },
                    anyboxGroupId = groupId,
                    anyboxGroupName = groupName,
                    anyboxGroupIcon = groupIcon,
                )
            }
    }

    /**
     * Uses the same id normalisation as buildLiveMainGroups so group and subcategory ids match;
     * Favorites and null groups yield an empty list.
     */
    private fun categoriesForGroup(group: Category?): List<Category> {
        val groupId = group?.categoryId ?: return emptyList()
        return rawLiveCategories.filter {
            (it.anyboxGroupId?.trim()?.takeIf(String::isNotBlank) ?: "other") == groupId
        }
    }

    /**
     * Loading order: Favorites from the session, then the memory cache, then the disk cache, then
     * the network, each stage able to return early.
     */
    private fun loadChannels() {
        val loadStartedAt = SystemClock.elapsedRealtime()
        binding.liveTitle.text = "Channels"
        // Cancels EPG and earlier loads so late results cannot paint into the newly chosen
        // category.
        epgJob?.cancel()
        channelLoadJob?.cancel()
        channelRenderJob?.cancel()
        // Set before any render so renderChannels suppresses the empty message while the fetch is
        // pending, and cleared at every point where a final list is shown.
        loadingChannelCategoryId = currentCategoryId
        Log.d(TAG, "loadChannels start category=${currentCategoryId ?: ""}")
        if (currentCategoryId == FAVORITES_CATEGORY_ID) {
            loadingChannelCategoryId = null
            renderFavoriteChannels()
            return
        }
        val cacheKey = categoryCacheKey(currentCategoryId)
        val cachedChannels = channelCache[cacheKey]
        // A memory hit renders immediately; the refresh below returns at once when the disk cache
        // is still fresh.
        if (cachedChannels != null) {
            loadingChannelCategoryId = null
            Log.d(TAG, "memory cache hit category=$cacheKey count=${cachedChannels.size} elapsed=${SystemClock.elapsedRealtime() - loadStartedAt}ms")
            renderChannels(cachedChannels)
            refreshChannelsInBackground(currentCategoryId, cacheKey, renderIfCurrent = true)
            return
        }
        showMessage("")
        channelLoadJob = lifecycleScope.launch {
            // Captured so each later step can check whether the user has picked another category
            // while this coroutine was suspended.
            val categoryId = currentCategoryId
            val diskStartedAt = SystemClock.elapsedRealtime()
            val diskChannels = withContext(Dispatchers.IO) { diskCachedChannels(categoryId) }
            // The disk read is discarded if the selection changed during it.
            if (categoryId != currentCategoryId) return@launch
            // Show disk-cached channels right away; only go to the API when that cache is stale.
            if (diskChannels != null) {
                channelCache[cacheKey] = diskChannels
                loadingChannelCategoryId = null
                val diskCount = diskChannels.size
                val diskElapsed = SystemClock.elapsedRealtime() - diskStartedAt
                val totalElapsed = SystemClock.elapsedRealtime() - loadStartedAt
                Log.d(TAG, "disk cache hit category=$cacheKey count=$diskCount disk=${diskElapsed}ms total=${totalElapsed}ms")
                renderChannels(diskChannels)
                val cacheName = session.liveChannelCacheName(categoryId)
                // A fresh disk copy ends the load; a stale one stays on screen while the network
                // request continues, with the loading marker set again.
                if (isLiveCacheFresh(cacheName, CHANNEL_REFRESH_MS)) return@launch
                loadingChannelCategoryId = categoryId
            }
            val diskElapsed = SystemClock.elapsedRealtime() - diskStartedAt
            Log.d(TAG, "cache miss category=$cacheKey disk=${diskElapsed}ms")
            try {
                // Another fetch of this category is already running, so this load stops and leaves
                // the current list on screen.
                if (!beginChannelRefresh(cacheKey)) return@launch
                val apiStartedAt = SystemClock.elapsedRealtime()
                val fetchResult = withContext(Dispatchers.IO) { fetchLiveChannels(categoryId) }
                val channels = fetchResult.channels
                // Fallback results are not written to the disk cache.
                if (!fetchResult.fromFallback) withContext(Dispatchers.IO) { saveChannelsToDisk(categoryId, channels) }
                // The key is freed before the staleness check so a discarded result does not block
                // later refreshes; the disk save above has already happened.
                endChannelRefresh(cacheKey)
                if (categoryId != currentCategoryId) return@launch
                val apiElapsed = SystemClock.elapsedRealtime() - apiStartedAt
                channelCache[cacheKey] = channels
                loadingChannelCategoryId = null
                Log.d(TAG, "api loaded category=$cacheKey count=${channels.size} apiAndParse=${apiElapsed}ms total=${SystemClock.elapsedRealtime() - loadStartedAt}ms")
                renderChannels(channels)
            } catch (throwable: Exception) {
                endChannelRefresh(cacheKey)
                // Cancellation is rethrown only after freeing the key.
                if (throwable is CancellationException) throw throwable
                loadingChannelCategoryId = null
                // A DNS failure keeps whatever list is on screen.
                if (throwable.isDnsError()) {
                    showMessage("Network/DNS error")
                    return@launch
                }
                // An empty list is shown and cached only when nothing was on screen or there was
                // no disk copy for a still-current category; a later visit then renders that empty
                // list from memory and retries in the background when the cache is stale.
                if (currentChannels.isEmpty() || (categoryId == currentCategoryId && diskChannels == null)) {
                    val emptyChannels = emptyList<VodItem>()
                    channelCache[cacheKey] = emptyChannels
                    renderChannels(emptyChannels)
                }
                showMessage("Live unavailable")
            }
        }
    }

    /**
     * Skips Favorites, categories whose disk cache is fresh, and categories already being fetched;
     * failures are only logged.
     */
    private fun refreshChannelsInBackground(categoryId: String?, cacheKey: String, renderIfCurrent: Boolean) {
        if (categoryId == FAVORITES_CATEGORY_ID) return
        if (isLiveCacheFresh(session.liveChannelCacheName(categoryId), CHANNEL_REFRESH_MS)) return
        if (!beginChannelRefresh(cacheKey)) return
        lifecycleScope.launch {
            try {
                val startedAt = SystemClock.elapsedRealtime()
                val fetchResult = withContext(Dispatchers.IO) { fetchLiveChannels(categoryId) }
                val channels = fetchResult.channels
                if (!fetchResult.fromFallback) withContext(Dispatchers.IO) { saveChannelsToDisk(categoryId, channels) }
                channelCache[cacheKey] = channels
                Log.d(TAG, "background channel refresh category=$cacheKey count=${channels.size} elapsed=${SystemClock.elapsedRealtime() - startedAt}ms")
                // The result is always cached, but rendered only if the user is still on that
                // category.
                if (renderIfCurrent && categoryId == currentCategoryId) {
                    loadingChannelCategoryId = null
                    renderChannels(channels)
                }
            } catch (throwable: Exception) {
                Log.d(TAG, "background channel refresh failed category=$cacheKey message=${throwable.message.orEmpty()}")
            } finally {
                // Runs even when the coroutine is cancelled, so the key never stays marked.
                endChannelRefresh(cacheKey)
            }
        }
    }

    // Tries the live bridge first and falls back to the Xtream API when it fails.
    internal suspend fun fetchLiveChannels(categoryId: String?): LiveChannelFetchResult {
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
                TAG,
                "live bridge channels failed category=${categoryId.orEmpty()} message=${error.message.orEmpty()}",
                error
            )
        }.getOrNull()
        if (bridgeChannels != null) {
            return LiveChannelFetchResult(orderedLiveChannels(bridgeChannels), false)
        }
        return runCatching {
            val channels = ApiResponseParser.vodList(api.getLive(username, password, categoryId = categoryId))
            LiveChannelFetchResult(orderedLiveChannels(channels), true)
        }.onSuccess { result ->
            Log.d(
                TAG,
                "xtream fallback channels category=${categoryId.orEmpty()} count=${result.channels.size}"
            )
        }.getOrElse { error ->
            bridgeError?.let { error.addSuppressed(it) }
            throw error
        }
    }

    // Numbered channels sort by number; equal numbers keep their original order.
    private fun orderedLiveChannels(channels: List<VodItem>): List<VodItem> {
        // Lists with no numbered channel keep their order unchanged.
        if (!channels.any { it.num != null }) return channels
        // Sorting by number and then original index keeps ties stable, and unnumbered channels go
        // last: A(5), B(none), C(2), D(5) becomes C, A, D, B.
        return channels.withIndex()
            .sortedWith(
                compareBy<IndexedValue<VodItem>> { it.value.num ?: Int.MAX_VALUE }
                    .thenBy { it.index }
            )
            .map { it.value }
    }

    /**
     * Resets renderedChannels first so the whole first slice counts as new for logo preloading;
     * the preview shows the first channel's details but nothing starts playing.
     */
    private fun renderChannels(channels: List<VodItem>) {
        val renderStarted = SystemClock.elapsedRealtime()
        currentChannels = channels
        renderedChannels = emptyList()
        binding.channelCount.text = "${channels.size} channels"
        channelRenderJob?.cancel()
        // 200 channels give a first slice of 80, and 30 channels give 30.
        val initialEnd = if (channels.isEmpty()) 0 else INITIAL_CHANNEL_RENDER_COUNT.coerceAtMost(channels.size)
        val setupMs = SystemClock.elapsedRealtime() - renderStarted
        Log.d(TAG, "renderChannels count=${channels.size} initial=$initialEnd setup=${setupMs}ms")
        submitRenderedChannels(channels.take(initialEnd), restoreFocus = true)
        updatePreview(channels.firstOrNull())

        // A non-empty list clears the message; an empty Favorites list and a finished empty load
        // get different texts, while an empty list shown during loading gets none.
        val message = when {
            channels.isNotEmpty() -> ""
            currentCategoryId == FAVORITES_CATEGORY_ID -> "No favorite channels"
            loadingChannelCategoryId == currentCategoryId -> ""
            else -> "No channels in this category"
        }
        showMessage(message)
    }

    /**
     * Sets renderedChannels to the given prefix and hands the adapter a copy of it.
     */
    private fun submitRenderedChannels(
        channels: List<VodItem>,
        restoreFocus: Boolean = false
    ) {
        val alreadyRendered = renderedChannels.size
        renderedChannels = channels
        // Focus is restored once the adapter has committed the new list.
        channelAdapter.submitList(channels.toList()) {
            if (restoreFocus && currentChannels.isNotEmpty()) {
                val targetPosition = savedFocusedChannelPosition()
                ensureRenderedThrough(targetPosition)
                focusChannelAt(targetPosition)
            }
        }
        // Only the new tail gets logos preloaded: growing from 80 to 200 rows leaves 120 new rows,
        // of which at most 28 logo URLs are preloaded.
        val addedChannels = channels.drop(alreadyRendered.coerceAtMost(channels.size))
        preloadChannelLogos(addedChannels)
    }

    private fun maybeAppendChannelBatch(force: Boolean = false) {
        // Nothing to append once the whole list is rendered.
        if (currentChannels.size <= renderedChannels.size) return

        val layoutManager = binding.channelRecycler.layoutManager as? LinearLayoutManager
        val lastVisible = layoutManager?.findLastVisibleItemPosition() ?: 0
        val threshold = renderedChannels.size - CHANNEL_PRELOAD_LOOKAHEAD
        // With 80 rows rendered the threshold is 56, so nothing is appended until row 56 or later
        // is visible.
        if (!force && lastVisible < threshold) return

        // With 80 of 150 rows rendered, the next slice covers 150 rows, since 80 + 120 is capped
        // at the list size.
        val renderedEnd = (renderedChannels.size + CHANNEL_PAGE_SIZE).coerceAtMost(currentChannels.size)
        submitRenderedChannels(currentChannels.take(renderedEnd))
    }

    /**
     * Makes sure a row is rendered before focusing it: position 150 with 80 rows rendered renders
     * up to row 270, capped at the list size.
     */
    private fun ensureRenderedThrough(position: Int) {
        if (position < renderedChannels.size || currentChannels.isEmpty()) return
        val renderedEnd = (position + CHANNEL_PAGE_SIZE).coerceAtMost(currentChannels.size)
        submitRenderedChannels(currentChannels.take(renderedEnd))
    }

    /**
     * Takes non-blank logo URLs in list order, at most 28 per call.
     */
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

    // Preloads what a row loads: LiveChannelAdapter skips blank logo URLs.
    private fun String.isLogoPreloadable() = isNotBlank()

    private fun renderFavoriteChannels() {
        renderChannels(session.getLiveFavoriteItems())
    }

    /**
     * Removing a favorite while Favorites is shown re-renders that list so the row disappears; the
     * return value tells whether the channel was added.
     */
    private fun toggleLiveFavorite(item: VodItem): Boolean {
        val added = session.toggleLiveFavorite(item)
        if (currentCategoryId == FAVORITES_CATEGORY_ID && !added) {
            renderFavoriteChannels()
        }
        return added
    }

    // A null category means all live channels.
    private fun categoryCacheKey(categoryId: String?): String = categoryId ?: "__all_live__"

    /**
     * A missing age or a negative one counts as stale; an age of 5 minutes against a 12-minute
     * window is fresh.
     */
    private fun isLiveCacheFresh(name: String, maxAgeMs: Long): Boolean {
        val ageMs = session.liveCacheAgeMs(name)
        return ageMs != null && ageMs in 0L..maxAgeMs
    }

    /**
     * Returns false when the key is already present, i.e. a fetch for that category is running.
     */
    private fun beginChannelRefresh(cacheKey: String): Boolean = refreshingChannelCategories.add(cacheKey)

    private fun endChannelRefresh(cacheKey: String) {
        refreshingChannelCategories.remove(cacheKey)
    }

    // A click on the channel already playing in the preview opens it fullscreen.
    private fun handleChannelClick(item: VodItem) {
        rememberFocusedChannel(item)
        val streamId = item.streamId ?: return
        if (previewStreamId == streamId && previewPlayer != null &&
            binding.previewVideoHost.visibility == View.VISIBLE
        ) {
            showFullscreenPreview(item)
            return
        }
        updatePreview(item, loadEpgNow = false)
        startChannelPreview(item)
        scheduleEpgLoad(item, PREVIEW_EPG_DELAY_MS)
    }

    /**
     * Fills all preview text, the progress bar and the fullscreen info from cached programs;
     * loadEpgNow false leaves the EPG load to a scheduled call.
     */
    private fun updatePreview(item: VodItem?, loadEpgNow: Boolean = true) {
        currentPreviewItem = item
        val name = item?.name ?: "Select a channel"
        binding.selectedChannel.text = name
        binding.previewName.text = name
        setEpgText(liveEpgText(item))
        // Progress value derived from the stream id, in the range 36..83
        binding.previewProgress.progress = (item?.streamId?.rem(48)?.plus(36)) ?: 0
        updatePreviewFavorite(item)
        updateFullscreenInfo(item, item?.streamId?.let { epgProgramCache[it] } ?: emptyList())
        if (loadEpgNow) loadEpg(item)
        // The preview icon is always cleared and hidden here.
        Glide.with(this).clear(binding.previewIcon)
        binding.previewIcon.visibility = View.GONE
    }

    /**
     * Cancels any pending load before posting, so rapid switching loads EPG only for the last
     * channel.
     */
    private fun scheduleEpgLoad(item: VodItem, delayMs: Long = 120L) {
        handler.removeCallbacks(deferredEpgRunnable)
        deferredEpgItem = item
        handler.postDelayed(deferredEpgRunnable, delayMs)
    }

    private fun updatePreviewFavorite(item: VodItem?) {
        // No channel counts as not a favorite; the star and its colour follow the session state.
        val isFav = item?.let { session.isLiveFavorite(it.streamId) } ?: false
        binding.previewFavorite.text = if (isFav) "★" else "☆"
        binding.previewFavorite.setTextColor(if (isFav) 0xFFFF00FF.toInt() else 0xA0FFFFFF.toInt())
    }

    /**
     * A null channel or one without a stream id stops and releases the player; the same stream
     * already playing is left alone.
     */
    private fun startChannelPreview(item: VodItem?) {
        val streamId = item?.streamId ?: run {
            stopChannelPreview()
            return
        }
        if (previewStreamId == streamId && previewPlayer?.isPlaying == true) return

        // Clears pending retries and resets the backoff for the new channel.
        handler.removeCallbacks(retryRunnable)
        retryStreamItem = item
        retryAttempt = 0
        previewStreamId = streamId
        // Playback always starts in the mini host.
        previewFullscreen = false
        val player = ensurePreviewPlayer()
        attachPreviewPlayer(binding.previewVideoHost)
        binding.previewVideoHost.visibility = View.VISIBLE
        binding.previewIcon.visibility = View.GONE
        playLiveSourceFast(player, item)
    }

    /**
     * Without a player this falls back to starting the mini preview instead of going fullscreen.
     */
    private fun showFullscreenPreview(item: VodItem) {
        val player = previewPlayer ?: run {
            startChannelPreview(item)
            return
        }
        rememberFocusedChannel(item)
        // Set before showFullscreenInfoTemporarily, which does nothing when this flag is false,
        // and before the loading spinner is chosen.
        previewFullscreen = true
        binding.fullscreenTitle.text = item.name ?: "LIVE"
        updateFullscreenInfo(item, item.streamId?.let { epgProgramCache[it] } ?: emptyList())
        binding.fullscreenPreviewRoot.visibility = View.VISIBLE
        showFullscreenInfoTemporarily()
        binding.fullscreenPreviewRoot.requestFocus()
        // The mini host is hidden before the single PlayerView moves into the fullscreen host.
        binding.previewVideoHost.visibility = View.GONE
        attachPreviewPlayer(binding.fullscreenVideoHost)
        if (!player.isPlaying) player.play()
    }

    /**
     * The result is returned as the consumed flag from dispatchKeyEvent; false only outside
     * fullscreen or with an empty list.
     */
    private fun zapFullscreenChannel(direction: Int): Boolean {
        if (!previewFullscreen || currentChannels.isEmpty()) return false

        // Position comes from currentChannels, not the rendered slice; if the playing stream is
        // not in the list, the saved focus row is used.
        val currentPos = currentChannels.indexOfFirst { it.streamId == previewStreamId }
            .takeIf { it >= 0 } ?: savedFocusedChannelPosition()
        // Playing index 10 with +1 moves to 11; at either end the position stays the same and the
        // key is consumed with no change.
        val nextPos = (currentPos + direction).coerceIn(0, currentChannels.lastIndex)
        if (nextPos == currentPos) return true

        val item = currentChannels[nextPos]
        // A channel without a stream id is not played and the key is still consumed.
        val streamId = item.streamId ?: return true

        rememberFocusedChannel(item)
        currentPreviewItem = item
        retryStreamItem = item
        retryAttempt = 0
        previewStreamId = streamId
        previewFullscreen = true

        // Updates the preview panel without loading EPG immediately; the scheduled load below
        // fetches it after the delay.
        updatePreview(item, false)
        binding.fullscreenTitle.text = item.name ?: "LIVE"
        updateFullscreenInfo(item, item.streamId?.let { epgProgramCache[it] } ?: emptyList())
        binding.fullscreenPreviewRoot.visibility = View.VISIBLE
        binding.previewVideoHost.visibility = View.GONE
        // Cancels an in-flight fade so the bar is fully visible for the new channel.
        binding.fullscreenInfoBar.animate().cancel()
        binding.fullscreenInfoBar.alpha = 1f
        binding.fullscreenInfoBar.visibility = View.VISIBLE

        val player = ensurePreviewPlayer()
        attachPreviewPlayer(binding.fullscreenVideoHost)
        playLiveSourceFast(player, item)
        scheduleEpgLoad(item, PREVIEW_EPG_DELAY_MS)
        showFullscreenInfoTemporarily()
        return true
    }

    /**
     * Moves the PlayerView back into the mini host and resumes playback if it was paused, then
     * refocuses the row of the channel in the preview or the saved one.
     */
    private fun exitFullscreenPreview() {
        if (!previewFullscreen) return
        val player = previewPlayer
        previewFullscreen = false
        handler.removeCallbacks(hideFullscreenInfoRunnable)
        binding.fullscreenPreviewRoot.visibility = View.GONE
        binding.fullscreenInfoBar.visibility = View.GONE
        // Clearing the fullscreen host releases the view before attachPreviewPlayer re-adds it to
        // the mini host.
        binding.fullscreenVideoHost.removeAllViews()
        binding.previewVideoHost.visibility = View.VISIBLE
        binding.previewIcon.visibility = View.GONE
        if (player != null) {
            attachPreviewPlayer(binding.previewVideoHost)
            if (!player.isPlaying) player.play()
        }
        focusChannelAt(focusedChannelPosition() ?: savedFocusedChannelPosition())
    }

    /**
     * By default releases the player; release false only stops it and clears its items so it can
     * be reused.
     */
    private fun stopChannelPreview(release: Boolean = true) {
        previewStreamId = null
        previewFullscreen = false
        if (release) {
            releasePreviewPlayer()
        } else {
            handler.removeCallbacks(retryRunnable)
            retryStreamItem = null
            previewPlayer?.stop()
            previewPlayer?.clearMediaItems()
            showPreviewLoading(false)
        }
        binding.previewVideoHost.visibility = View.GONE
        binding.previewIcon.visibility = View.GONE
        binding.fullscreenPreviewRoot.visibility = View.GONE
        binding.fullscreenInfoBar.visibility = View.GONE
        binding.fullscreenVideoHost.removeAllViews()
    }

    /**
     * The view is detached from the player before the player is released, and retries are cleared
     * first so none fires on a released player.
     */
    private fun releasePreviewPlayer() {
        handler.removeCallbacks(retryRunnable)
        retryStreamItem = null
        previewPlayerView?.player = null
        previewPlayer?.stop()
        previewPlayer?.clearMediaItems()
        previewPlayer?.release()
        previewPlayer = null
        previewPlayerView = null
        binding.previewVideoHost.removeAllViews()
        binding.fullscreenVideoHost.removeAllViews()
        binding.previewIcon.visibility = View.GONE
        showPreviewLoading(false)
    }

    // Creates the shared ExoPlayer preview on first use, then only replaces media items for faster switching.
    private fun ensurePreviewPlayer(): ExoPlayer {
        // The renderer factory falls back to other decoders on failure, uses no extension
        // renderers, allows 120 ms for video joining and forces asynchronous MediaCodec queueing.
        return previewPlayer ?: run {
            val factory = DefaultRenderersFactory(this)
                .setEnableDecoderFallback(true)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
                .setAllowedVideoJoiningTimeMs(120L)
                .forceEnableMediaCodecAsynchronousQueueing()

            // Time thresholds take priority over size thresholds when deciding whether to keep
            // buffering.
            val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                    LIVE_MIN_BUFFER_MS,
                    LIVE_MAX_BUFFER_MS,
                    LIVE_PLAYBACK_BUFFER_MS,
                    LIVE_REBUFFER_MS
                )
                .setPrioritizeTimeOverSizeThresholds(true)
                .build()

            ExoPlayer.Builder(this, factory)
                .setLoadControl(loadControl)
                .build().apply {
                    // The second argument lets ExoPlayer handle audio focus itself.
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(C.USAGE_MEDIA)
                            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                            .build(),
                        true
                    )
                    // Audio offload is disabled for this player.
                    trackSelectionParameters = trackSelectionParameters
                        .buildUpon()
                        .setAudioOffloadPreferences(
                            TrackSelectionParameters.AudioOffloadPreferences.Builder()
                                .setAudioOffloadMode(TrackSelectionParameters.AudioOffloadPreferences.AUDIO_OFFLOAD_MODE_DISABLED)
                                .setIsGaplessSupportRequired(false)
                                .build()
                        )
                        .build()
                    repeatMode = Player.REPEAT_MODE_OFF
                    playWhenReady = true
                    addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            when (playbackState) {
                                // Buffering shows the spinner in whichever host owns the preview.
                                Player.STATE_BUFFERING -> showPreviewLoading(true)
                                // Reaching the ready state resets the retry counter, so the
                                // backoff restarts after any successful recovery.
                                Player.STATE_READY -> {
                                    binding.previewVideoHost.visibility = View.VISIBLE
                                    binding.previewIcon.visibility = View.GONE
                                    showPreviewLoading(false)
                                    retryAttempt = 0
                                }
                                // An ended live stream is treated as a drop and retried.
                                Player.STATE_ENDED -> scheduleLiveRetry()
                            }
                        }

                        override fun onPlayerError(error: PlaybackException) {
                            binding.previewIcon.visibility = View.GONE
                            // Every playback error is retried with growing delay, without a limit
                            // on the number of attempts.
                            scheduleLiveRetry()
                        }
                    })
                    // Stored inside apply, before the builder result is returned.
                    previewPlayer = this
                }
        }
    }

    // Moves the already-created PlayerView into the currently requested host so only one video surface remains active.
    private fun attachPreviewPlayer(host: ViewGroup) {
        // Creates the player and the view on first use; later calls reuse both.
        val player = ensurePreviewPlayer()
        val playerView = previewPlayerView ?: createPlayerView().also {
            previewPlayerView = it
        }

        // A view already in this host is only rebound to the player, avoiding a remove and re-add.
        if (playerView.parent !== host) {
            (playerView.parent as? ViewGroup)?.removeView(playerView)
            host.removeAllViews()
            host.addView(playerView)
        }

        playerView.player = player
    }

    // Builds one custom-controller-free ExoPlayer surface that fills either Activity preview host.
    private fun createPlayerView(): PlayerView {
        return PlayerView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            useController = false
            isClickable = false
            isFocusable = false
            // The last frame stays visible while the next channel is being prepared.
            setKeepContentOnPlayerReset(true)
            resizeMode = androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
    }

    // Prepares a MediaSource with an explicit MIME type instead of relying on container detection from the URL.
    private fun playLiveSourceFast(player: ExoPlayer, item: VodItem) {
        showPreviewLoading(true)

        player.playWhenReady = true
        player.setMediaSource(createLiveMediaSource(item), true)
        player.prepare()
    }

    // Builds either an HLS or progressive MPEG-TS media source for the exact clicked stream id.
    private fun createLiveMediaSource(item: VodItem): MediaSource {
        val streamUrl = liveStreamUri(item)
        val streamId = item.streamId ?: 0
        // The MediaItem is built once per stream id and reused from the cache; an item without a
        // stream id uses key 0.
        val mediaItem = mediaItemCache.getOrPut(streamId) {
            MediaItem.Builder()
                .setUri(streamUrl)
                .setMimeType(
                    if (streamUrl.toString().endsWith(".m3u8", ignoreCase = true)) {
                        MimeTypes.APPLICATION_M3U8
                    } else {
                        MimeTypes.VIDEO_MP2T
                    }
                )
                .setLiveConfiguration(
                    MediaItem.LiveConfiguration.Builder()
                        .setTargetOffsetMs(3_000)
                        .setMinPlaybackSpeed(0.98f)
                        .setMaxPlaybackSpeed(1.03f)
                        .build()
                )
                .build()
        }

        // The same suffix test chooses the HLS or the progressive factory.
        return if (streamUrl.toString().endsWith(".m3u8", ignoreCase = true)) {
            liveHlsFactory.createMediaSource(mediaItem)
        } else {
            liveProgressiveFactory.createMediaSource(mediaItem)
        }
    }

    // Uses the item's extension when it is m3u8 or ts, otherwise defaults to MPEG-TS.
    private fun liveStreamUri(item: VodItem): Uri {
        // A missing stream id becomes 0 in the URL.
        val streamId = item.streamId ?: 0
        // An ext of " M3U8 " becomes "m3u8" and "mp4" becomes "ts", giving
        // "<baseUrl>/live/<username>/<password>/123.ts" for stream 123.
        val extension = item.ext
            ?.trim()
            ?.lowercase()
            ?.takeIf { it == "m3u8" || it == "ts" }
            ?: "ts"
        return Uri.parse("$baseUrl/live/$username/$password/$streamId.$extension")
    }

    // Re-tries the current channel after a short pause instead of spamming many parallel requests.
    private fun scheduleLiveRetry() {
        // Nothing happens without a stream to retry or without a player.
        val item = retryStreamItem ?: return
        val player = previewPlayer ?: return
        retryAttempt += 1
        // Delays grow by 750 ms per attempt: 750, 1500 and so on, reaching 4500 ms on the sixth
        // attempt and capped at 5000 ms from the seventh.
        val delayMs = (retryAttempt * 750L).coerceAtMost(5_000L)
        showPreviewLoading(true)
        handler.removeCallbacks(retryRunnable)
        // The posted action runs the retry only if the same stream is still wanted on the same
        // player instance, so a channel switch or a new player makes it do nothing.
        handler.postDelayed({
            if (retryStreamItem?.streamId == item.streamId && previewPlayer === player) retryRunnable.run()
        }, delayMs)
    }

    // Shows the loading spinner only in the host that currently owns the preview.
    private fun showPreviewLoading(show: Boolean) {
        // At most one spinner is visible, chosen by previewFullscreen.
        binding.previewLoading.visibility = if (show && !previewFullscreen) View.VISIBLE else View.GONE
        binding.fullscreenLoading.visibility = if (show && previewFullscreen) View.VISIBLE else View.GONE
    }

    // Shows disk-cached EPG first, refreshes it in the background and falls back to the channel's own text on failure.
    private fun loadEpg(item: VodItem?) {
        // A cached text for the channel is shown with no network refresh for the rest of this
        // activity's life.
        epgJob?.cancel()
        val streamId = item?.streamId ?: return
        epgCache[streamId]?.let {
            setEpgText(it)
            updateFullscreenInfo(item, epgProgramCache[streamId].orEmpty())
            return
        }

        setEpgText("Loading EPG...")
        epgJob = lifecycleScope.launch {
            val diskPrograms = withContext(Dispatchers.IO) { diskPrograms(streamId) }
            // The disk read is discarded if the preview moved to another channel meanwhile.
            if (currentPreviewItem?.streamId != streamId) return@launch

            if (diskPrograms != null) {
                val cachedText = formatEpg(diskPrograms)
                epgCache[streamId] = cachedText
                epgProgramCache[streamId] = diskPrograms
                setEpgText(cachedText)
                updateFullscreenInfo(item, diskPrograms)

                // The freshness record for EPG is named by the stream id alone, with a 10-minute
                // window.
                if (isLiveCacheFresh("$streamId", EPG_REFRESH_MS)) return@launch
            }

            try {
                // The fetched programs are cached and saved even if the preview has moved on; only
                // the screen update checks the current channel.
                val programs = withContext(Dispatchers.IO) { programs(streamId) }
                val text = formatEpg(programs)
                epgCache[streamId] = text
                epgProgramCache[streamId] = programs
                withContext(Dispatchers.IO) {
                    saveDiskPrograms(streamId, programs)
                }
                if (currentPreviewItem?.streamId == streamId) setEpgText(text)
                if (currentPreviewItem?.streamId == streamId) updateFullscreenInfo(item, programs)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // On failure, a disk copy already shown is kept; without one, the channel's own
                // text becomes the cached EPG.
                if (diskPrograms == null) {
                    val fallback = liveEpgText(item)
                    epgCache[streamId] = fallback
                    if (currentPreviewItem?.streamId == streamId) setEpgText(fallback)
                    if (currentPreviewItem?.streamId == streamId) updateFullscreenInfo(item, emptyList())
                }
            }
        }
    }

    // Tries the short EPG first and falls back to the full data table when it is empty or fails.
    suspend fun fetchEpgPrograms(streamId: Int): List<EpgProgram> {
        // Failures of either request become empty lists, so this returns an empty list rather than
        // throwing.
        val shortEpg = runCatching { api.getShortEpg(username, password, streamId).epgList.orEmpty() }.getOrDefault(emptyList())
        if (shortEpg.isNotEmpty()) return shortEpg
        return runCatching { api.getSimpleDataTable(username, password, streamId).epgList.orEmpty() }.getOrDefault(emptyList())
    }

    private fun setEpgText(value: String) {
        // Blank lines are dropped; an empty result shows the unavailable message.
        val rows = value.lines().filter { it.isNotBlank() }
        if (rows.isEmpty()) {
            binding.epgInfo.text = "Program information unavailable"
            return
        }
        val spannable = SpannableStringBuilder()
        // At most six rows are shown; the first gets an arrow marker and the highlight colour, and
        // the others are indented with spaces.
        rows.take(6).forEachIndexed { index, row ->
            if (index > 0) spannable.append("\n")
            val start = spannable.length
            val marker = if (index == 0) "▶  " else "   "
            spannable.append(marker + compactEpgLine(row))
            val end = spannable.length
            val color = if (index == 0) 0xFFFF00FF.toInt() else 0xE8FFFFFF.toInt()
            spannable.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.epgInfo.text = spannable
    }

    private fun compactEpgLine(line: String): String {
        // A 50-character line becomes its first 37 characters with trailing spaces trimmed plus
        // "…", so no row exceeds 38 characters.
        val clean = line.replace(Regex("\\s+"), " ").trim()
        return if (clean.length <= 38) clean else clean.take(37).trimEnd() + "…"
    }

    /**
     * Uses the channel's plot when it is not blank, otherwise a fixed four-line text.
     */
    private fun liveEpgText(item: VodItem?): String =
        item?.plot?.takeIf { it.isNotBlank() } ?: "12:35 AM ~ 01:30 AM  Program information unavailable\n01:30 AM ~ 02:10 AM  Program information unavailable\n02:10 AM ~ 02:50 AM  Program information unavailable\n02:50 AM ~ 04:50 AM  Program information unavailable"

    /**
     * Each of up to six programs becomes "start ~ end  title", or just the title without times; an
     * empty list yields one unavailable line.
     */
    private fun formatEpg(programs: List<EpgProgram>): String =
        programs.take(6).mapNotNull { program ->
            val title = decodeEpgText(program.title).ifBlank { "Program information unavailable" }
            val time = formatEpgTime(program)
            if (time.isBlank()) title else "$time  $title"
        }.ifEmpty { listOf("Program information unavailable") }.joinToString("\n")

    /**
     * Programs at index 0 and 1 fill the current and next slots, and missing slots show the
     * unavailable text.
     */
    private fun updateFullscreenInfo(item: VodItem?, programs: List<EpgProgram>) {
        binding.fullscreenChannelName.text = item?.name ?: "LIVE"
        // The stream icon is preferred over the cover; a failed load shows a transparent drawable.
        val imageUrl = item?.streamIcon ?: item?.cover
        if (imageUrl.isNullOrBlank()) {
            Glide.with(this).clear(binding.fullscreenChannelIcon)
            binding.fullscreenChannelIcon.setImageDrawable(null)
        } else {
            binding.fullscreenChannelIcon.clearColorFilter()
            Glide.with(this)
                .load(imageUrl)
                .error(ColorDrawable(0))
                .centerInside()
                .into(binding.fullscreenChannelIcon)
        }
        val current = programs.getOrNull(0)
        val next = programs.getOrNull(1)
        binding.fullscreenCurrentTime.text = epgRange(current)
        binding.fullscreenCurrentTitle.text = decodeEpgText(current?.title).ifBlank { "Program information unavailable" }
        binding.fullscreenCurrentDescription.text = decodeEpgText(current?.description).ifBlank { "Program information unavailable" }
        binding.fullscreenNextTime.text = epgRange(next)
        binding.fullscreenNextTitle.text = decodeEpgText(next?.title).ifBlank { "Program information unavailable" }
    }

    /**
     * Same time lookup as formatEpgTime but joined with " - " and with a placeholder when no start
     * time exists.
     */
    private fun epgRange(program: EpgProgram?): String {
        if (program == null) return "--:-- - --:--"
        val start = formatTimestamp(program.startTimestamp) ?: formatApiDate(program.start)
        val end = formatTimestamp(program.stopTimestamp) ?: formatApiDate(program.end)
        return when {
            start != null && end != null -> "$start - $end"
            start != null -> start
            else -> "--:-- - --:--"
        }
    }

    /**
     * Shows the info bar for three seconds; each call restarts the timer and cancels a fade in
     * progress.
     */
    private fun showFullscreenInfoTemporarily() {
        if (!previewFullscreen) return
        handler.removeCallbacks(hideFullscreenInfoRunnable)
        binding.fullscreenInfoBar.animate().cancel()
        binding.fullscreenInfoBar.alpha = 1f
        binding.fullscreenInfoBar.visibility = View.VISIBLE
        handler.postDelayed(hideFullscreenInfoRunnable, 3000)
    }

    /**
     * Text is Base64-decoded when possible, with whitespace runs collapsed; input that fails
     * decoding is used as is, and a blank decoded result falls back to the raw text.
     */
    private fun decodeEpgText(value: String?): String {
        val raw = value?.trim().orEmpty()
        if (raw.isBlank()) return ""
        val decoded = try {
            String(Base64.decode(raw, Base64.DEFAULT), Charsets.UTF_8)
                .replace(Regex("\\s+"), " ")
                .trim()
        } catch (e: Exception) {
            raw.replace(Regex("\\s+"), " ").trim()
        }
        return decoded.ifBlank { raw }
    }

    /**
     * Timestamps are preferred over date strings; with only a start time, just the start is
     * returned.
     */
    private fun formatEpgTime(program: EpgProgram): String {
        val start = formatTimestamp(program.startTimestamp) ?: formatApiDate(program.start)
        val end = formatTimestamp(program.stopTimestamp) ?: formatApiDate(program.end)
        return when {
            start != null && end != null -> "$start ~ $end"
            start != null -> start
            else -> ""
        }
    }

    private fun formatTimestamp(value: Long?): String? {
        // The value is in seconds and is multiplied by 1000 for Date; zero, negative or missing
        // values give null.
        if (value == null || value <= 0L) return null
        return SimpleDateFormat("hh:mm a", Locale.US).format(Date(value * 1000L))
    }

    private fun formatApiDate(value: String?): String? {
        if (value.isNullOrBlank()) return null
        val parsed = runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value) }.getOrNull()
        // If parsing fails, the last eight characters are used when they contain a colon, dropping
        // the seconds: "...21:30:00" becomes "21:30".
        if (parsed == null) return value.takeLast(8).takeIf { it.contains(":") }?.dropLast(3)
        return SimpleDateFormat("hh:mm a", Locale.US).format(parsed)
    }

    /**
     * The toast title follows the first keyword matched, in order: "Network/DNS error" gives
     * "Network Error", "Loading live categories..." gives "No Categories", "No channels in this
     * category" gives "No Channels", and "Live unavailable" gives "Live Error".
     */
    private fun showMessage(message: String) {
        binding.emptyText.visibility = View.GONE
        if (message.isBlank()) return
        val title = when {
            message.contains("network", ignoreCase = true) -> "Network Error"
            message.contains("categories", ignoreCase = true) -> "No Categories"
            message.contains("favorite", ignoreCase = true) -> "No Favorites"
            message.contains("channel", ignoreCase = true) -> "No Channels"
            else -> "Live Error"
        }
        // Network and generic errors use the error style; the other titles use the warning style.
        val type = if (title == "Network Error" || title == "Live Error") {
            FigmaStatusToast.Type.Error
        } else {
            FigmaStatusToast.Type.Warning
        }
        FigmaStatusToast.show(this, title, message, type)
    }

    private fun Throwable.isDnsError(): Boolean {
        // Walks the cause chain, so a wrapped UnknownHostException also counts.
        var current: Throwable? = this
        while (current != null) {
            if (current is UnknownHostException) return true
            current = current.cause
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // Pauses while the activity is not in the foreground; the player is kept.
        previewPlayer?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Resumes only when a stream is loaded, so a stopped preview stays stopped.
        if (previewStreamId != null) previewPlayer?.play()
    }

    override fun onDestroy() {
        epgJob?.cancel()
        categoryLoadJob?.cancel()
        channelLoadJob?.cancel()
        channelRenderJob?.cancel()
        // Releases the player and clears both hosts before the views go away.
        stopChannelPreview()
        if (binding.root.viewTreeObserver.isAlive) {
            binding.root.viewTreeObserver.removeOnGlobalFocusChangeListener(globalFocusListener)
        }
        // Removes the clock, retry, EPG and info-bar callbacks in one call.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Back leaves fullscreen first, then a subcategory list, and only then the activity.
     */
    override fun onBackPressed() {
        if (previewFullscreen) {
            exitFullscreenPreview()
            return
        }
        if (activeLiveGroup != null) {
            showLiveMainGroups(true)
            return
        }
        super.onBackPressed()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back pressed inside a group returns to the main groups on key down, before onBackPressed
        // sees it.
        val sidebarBack = !previewFullscreen &&
                event.action == KeyEvent.ACTION_DOWN &&
                event.keyCode == KeyEvent.KEYCODE_BACK &&
                activeLiveGroup != null
        if (sidebarBack) {
            showLiveMainGroups(true)
            return true
        }

        if (previewFullscreen && event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                // In fullscreen, up and down keys and channel keys zap to the previous or next
                // channel in the list.
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> return zapFullscreenChannel(-1)
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> return zapFullscreenChannel(1)
            }
        }

        if (previewFullscreen && event.action == KeyEvent.ACTION_UP && isConfirmKey(event.keyCode)) {
            exitFullscreenPreview()
            return true
        }
        // Right on a focused channel toggles its favorite on release and consumes both the press
        // and the release.
        if (!previewFullscreen && event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && focusedChannelPosition() != null) {
            if (event.action == KeyEvent.ACTION_UP) toggleFocusedChannelFavorite()
            return true
        }
        // Left on a focused channel jumps to the selected category on key down and consumes both
        // events.
        if (!previewFullscreen && event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT && focusedChannelPosition() != null) {
            if (event.action == KeyEvent.ACTION_DOWN) focusCurrentCategory()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun focusedChannelPosition(): Int? {
        val focused = currentFocus ?: return null
        val holder = binding.channelRecycler.findContainingViewHolder(focused) ?: return null
        val position = holder.bindingAdapterPosition
        // Positions outside currentChannels, including RecyclerView.NO_POSITION, give null.
        return position.takeIf { it in currentChannels.indices }
    }

    private fun focusChannelAt(position: Int): Boolean {
        // Out-of-range positions still count as handled, so moving past either end of the list is
        // consumed with no change.
        if (position !in currentChannels.indices) return true
        setSidebarFocusEnabled(false)
        clearSidebarSelection()
        ensureRenderedThrough(position)
        // The target is saved before scrolling so later renders restore this row.
        focusedChannelByCategory[categoryCacheKey(currentCategoryId)] = position
        (binding.channelRecycler.layoutManager as? LinearLayoutManager)
            ?.scrollToPositionWithOffset(position, 0)
            ?: binding.channelRecycler.scrollToPosition(position)
        // The 24 ms delay gives the scroll time to lay out the row before focus is requested.
        binding.channelRecycler.postDelayed({
            binding.channelRecycler.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
        }, 24)
        return true
    }

    /**
     * Channels not in the current list leave the saved row unchanged.
     */
    private fun rememberFocusedChannel(item: VodItem) {
        val position = currentChannels.indexOfFirst { it.streamId == item.streamId }
        if (position >= 0) focusedChannelByCategory[categoryCacheKey(currentCategoryId)] = position
    }

    private fun savedFocusedChannelPosition(): Int {
        // A saved row of 150 in a list that now has 40 channels becomes 39; an empty list or no
        // saved row gives 0.
        return focusedChannelByCategory[categoryCacheKey(currentCategoryId)]
            ?.coerceIn(0, currentChannels.lastIndex.coerceAtLeast(0))
            ?: 0
    }

    /**
     * Falls back to the first category row when the selected category is not in the list.
     */
    private fun focusCurrentCategory() {
        val position = currentCategories.indexOfFirst { it.categoryId == currentCategoryId }
            .takeIf { it >= 0 } ?: 0
        focusCategoryAt(position)
    }

    /**
     * Row positions outside the list count as handled; focus is requested after the scroll is
     * posted.
     */
    private fun focusCategoryAt(position: Int): Boolean {
        if (position !in currentCategories.indices) return true
        setSidebarFocusEnabled(false)
        clearSidebarSelection()
        (binding.categoryRecycler.layoutManager as? LinearLayoutManager)
            ?.scrollToPositionWithOffset(position, 0)
            ?: binding.categoryRecycler.scrollToPosition(position)
        binding.categoryRecycler.post {
            binding.categoryRecycler.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
        }
        return true
    }

    private fun toggleFocusedChannelFavorite() {
        val position = focusedChannelPosition() ?: return
        val item = currentChannels[position]
        toggleLiveFavorite(item)
        // Outside Favorites only the row's star is redrawn; inside Favorites toggleLiveFavorite
        // has already re-rendered the list when the channel was removed.
        if (currentCategoryId != FAVORITES_CATEGORY_ID) {
            channelAdapter.notifyItemChanged(position)
        }
    }

    /**
     * Enter, D-pad center and numpad Enter all count as confirm.
     */
    private fun isConfirmKey(keyCode: Int): Boolean {
        return keyCode == KeyEvent.KEYCODE_ENTER ||
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
    }

    /**
     * fromFallback marks a provider result, which the loaders keep out of the disk cache.
     */
    internal data class LiveChannelFetchResult(
        val channels: List<VodItem>,
        val fromFallback: Boolean
    )
}
