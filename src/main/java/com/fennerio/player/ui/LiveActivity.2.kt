package com.fennerio.player.ui

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennerio.player.R
import com.fennerio.player.api.ApiClient
import com.fennerio.player.api.LiveMiddlewareApi
import com.fennerio.player.api.XtreamApi
import com.fennerio.player.databinding.ActivityLiveBinding
import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem
import com.fennerio.player.ui.adapters.CategoryAdapter
import com.fennerio.player.ui.adapters.LiveChannelAdapter
import com.fennerio.player.utils.SessionManager

class LiveActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLiveBinding
    lateinit var session: SessionManager
    private lateinit var api: XtreamApi
    lateinit var liveMiddlewareApi: LiveMiddlewareApi
    private lateinit var baseUrl: String
    lateinit var username: String
    lateinit var password: String
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var channelAdapter: LiveChannelAdapter
    private var currentCategoryId: String? = null
    private var currentCategoryName: String = "Live Channels"
    private var currentChannels: List<VodItem> = emptyList()
    private var currentPreviewItem: VodItem? = null
    private var activeLiveGroup: Category? = null
    private lateinit var globalFocusListener: ViewTreeObserver.OnGlobalFocusChangeListener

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

        categoryAdapter = CategoryAdapter(
            itemLayout = R.layout.item_live_category,
            onClick = { category ->
                val categoryId = category.categoryId
                if (categoryId == "__live_back__") {
                    // The "__live_back__" entry is a back row that returns the list to the main
                    // groups.
                    showLiveMainGroups(requestFocus = true)
                    return@CategoryAdapter
                }

                if (activeLiveGroup == null) {
                    // With no group active, the clicked entry is a main group, so it opens that
                    // group's subcategories instead of loading channels.
                    showLiveSubcategories(category)
                    return@CategoryAdapter
                }

                if (categoryId != currentCategoryId || currentChannels.isEmpty()) {
                    currentCategoryId = categoryId
                    currentCategoryName = category.categoryName ?: "Live Channels"
                    loadChannels()
                }
            },
            onFocusMove = { pos, direction -> focusCategoryAt(pos + direction) },
            onLeftToSidebar = {
                setSidebarFocusEnabled(true)
                binding.sideLiveButton.requestFocus()
                true
            },
            onRightToContent = {
                if (activeLiveGroup != null && currentChannels.isNotEmpty()) {
                    // With no remembered channel, focus falls back to the first row.
                    val pos = focusedChannelPosition() ?: 0
                    focusChannelAt(pos)
                }
                true
            }
        )

        channelAdapter = LiveChannelAdapter(
            onClick = { handleChannelClick(it) },
            onFocused = {
                rememberFocusedChannel(it)
                updatePreview(it)
            },
            isFavoriteProvider = { session.isLiveFavorite(it.streamId) },
            onFavoriteToggle = { item -> toggleLiveFavorite(item) },
            onFocusMove = { pos, direction -> focusChannelAt(pos + direction) }
        )

        binding.categoryRecycler.apply {
            layoutManager = LinearLayoutManager(this@LiveActivity).apply {
                initialPrefetchItemCount = 6
            }
            adapter = categoryAdapter
            setHasFixedSize(true)
            itemAnimator = null
            setItemViewCacheSize(10)
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Once either list takes focus, the sidebar is made unfocusable so D-pad moves
                    // stay within the lists.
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
            // Keeps up to 48 recycled rows of view type 0 for quick reuse in long channel lists.
            recycledViewPool.setMaxRecycledViews(0, 48)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Every scroll step checks whether another channel batch should be appended.
                    maybeAppendChannelBatch()
                }
            })
        }

        binding.backButton.setOnClickListener { finish() }

        setupSideNavigation()

        // globalFocusListener is lateinit, so it must be assigned before this line, or registering
        // it throws UninitializedPropertyAccessException.
        binding.root.viewTreeObserver.addOnGlobalFocusChangeListener(globalFocusListener)

        clockRunnable.run()

        binding.previewFavorite.setOnClickListener {
            val item = currentPreviewItem ?: return@setOnClickListener
            toggleLiveFavorite(item)
            updatePreviewFavorite(item)
            // Refresh the focused row so its favorite marker matches the preview toggle.
            focusedChannelPosition()?.let { channelAdapter.notifyItemChanged(it) }
        }

        binding.fullscreenPreviewRoot.setOnClickListener { showFullscreenInfoTemporarily() }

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

        // The preview starts empty until a channel gets focus.
        updatePreview(null)
        loadCategories()
    }

    // ── Sidebar navigation ───────────────────────────────

    private fun setupSideNavigation() {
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
                    // Only the focused sidebar button stays selected.
                    sideButtons.forEach { it.isSelected = it == v }
                } else {
                    v.isSelected = false
                }
            }
        }

        binding.sideHomeButton.setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java))
            // Finishing keeps screens from piling up on the back stack; Settings doesn't finish,
            // so Back returns here.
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
        // The Live button stays on this screen and only moves focus into the channel list.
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
        binding.sideSettingsButton.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
    }

}
