package com.fennerio.player.ui

import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennerio.player.R
import com.fennerio.player.databinding.ActivityContentBinding
import com.fennerio.player.models.VodItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContentActivity : AppCompatActivity() {
    private lateinit var binding: ActivityContentBinding

    private var favoriteRefreshToken = 0
    private var favoriteTab = "all"
    private var favoriteAllItems: List<VodItem> = emptyList()
    private val favoriteSeriesIds = linkedSetOf<Int>()
    private var contentSpacingAdded = false
    private var gridCardWidthPx = 0
    private var gridCardHeightPx = 0

    private inner class GridSpacingDecoration : RecyclerView.ItemDecoration() {
        private val horizontal = dp(16)
        private val vertical = dp(18)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Views without an adapter position, such as ones being removed, get no spacing.
            if (parent.getChildAdapterPosition(view) == RecyclerView.NO_POSITION) return
            outRect.left = horizontal
            outRect.right = horizontal
            outRect.top = vertical
            outRect.bottom = vertical
        }
    }

    private fun setupFavoritesTabs() {
        listOf("all" to "All", "movies" to "Movies", "series" to "Series").forEach { (value, label) ->
            val selected = favoriteTab == value
            val chip = TextView(this).apply {
                text = label
                isFocusable = true
                isClickable = true
                isSelected = selected
                gravity = Gravity.CENTER
                setTextColor(Color.parseColor(if (selected) "#FFFFFFFF" else "#D0FFFFFF"))
                textSize = 10.5f
                typeface = Typeface.DEFAULT_BOLD
                background = getDrawable(R.drawable.flxr_filter_chip_selector)
                // Full white text while selected or focused, dimmed otherwise; any running
                // animation is cancelled and scale and offset are reset.
                setOnFocusChangeListener { view, hasFocus ->
                    val active = view.isSelected
                    (view as TextView).setTextColor(Color.parseColor(if (active || hasFocus) "#FFFFFFFF" else "#D0FFFFFF"))
                    view.animate().cancel()
                    view.scaleX = 1f
                    view.scaleY = 1f
                    view.translationX = 0f
                    view.translationY = 0f
                }
                setOnClickListener {
                    favoriteTab = value
                    selectFilterChip(it)
                    renderFavoriteGrid()
                    refreshFavoritesFromApi(favoriteKeys(), activeTabOnly = true)
                }
            }
            binding.filterBar.addView(chip, LinearLayout.LayoutParams(dp(86), dp(34)).apply {
                marginEnd = dp(18)
            })
        }
    }

    private fun loadFavoritesContent() {
        showFavoriteLoading()
        lifecycleScope.launch {
            val keys = favoriteKeys()
            // No favorites: the grid shows the empty message and no API refresh is started.
            if (keys.isEmpty()) {
                favoriteAllItems = emptyList()
                renderFavoriteGrid()
                return@launch
            }
            favoriteSeriesIds.clear()
            // Only numeric series keys are collected, e.g. "series:42" adds 42; "series:abc" and
            // "vod:" keys add nothing.
            keys.forEach { key ->
                key.removePrefix("series:").toIntOrNull()
                    ?.takeIf { key.startsWith("series:") }
                    ?.let { favoriteSeriesIds.add(it) }
            }
            val storedItems = withContext(Dispatchers.IO) { loadStoredFavoriteItems(this@ContentActivity) }
            // Keyed by favorite key, so duplicate stored items collapse to one (toMap keeps the
            // last), and stored items no longer marked favorite are dropped.
            favoriteAllItems = storedItems
                .mapNotNull { item ->
                    val key = favoriteItemKey(item) ?: return@mapNotNull null
                    if (key in keys) key to item else null
                }
                .toMap()
                .values
                .toList()
                .sortedByTrending()
            // Rendering an empty list would show the "No favorites yet" message, so the loading
            // state is kept until the API refresh runs.
            if (favoriteAllItems.isNotEmpty()) renderFavoriteGrid()
            refreshFavoritesFromApi(keys, activeTabOnly = false)
        }
    }

    private fun refreshFavoritesFromApi(favorites: Set<String>, activeTabOnly: Boolean) {
        if (favorites.isEmpty()) return
        // Each call takes a token higher than any earlier one and hands it to the request along
        // with the key set it was started with.
        val token = ++favoriteRefreshToken
        lifecycleScope.launch {
            refreshFavoritesRequest(token, this@ContentActivity, favorites, activeTabOnly)
        }
    }

    private fun showFavoriteLoading() {
        binding.emptyText.isVisible = false
        binding.categoryTitle.text = ""
        configureFavoritesGrid()
        binding.recycler.stopScroll()
        // Clears the previous list so old cards are not shown while favorites load.
        binding.recycler.adapter = null
        binding.recycler.removeAllViews()
    }

    private fun renderFavoriteGrid() {
        configureFavoritesGrid()
        binding.recycler.stopScroll()
        binding.recycler.layoutManager?.scrollToPosition(0)
        val items = when (favoriteTab) {
            "movies" -> favoriteAllItems.filter { favoriteItemKey(it)?.startsWith("vod:") == true }
            "series" -> favoriteAllItems.filter { favoriteItemKey(it)?.startsWith("series:") == true }
            else -> favoriteAllItems
        }
        binding.categoryTitle.text = ""
        if (items.isEmpty()) {
            binding.recycler.adapter = null
            binding.emptyText.text = "No favorites yet\nAdd movies and series to your favorites to see them here."
            binding.emptyText.isVisible = true
            return
        }
        binding.emptyText.isVisible = false
        preloadPosters(items)
        showFavoriteBackground(items.first())
        binding.recycler.adapter = VodAdapter(
            onFocused = { showFavoriteBackground(it) },
            focusedWidthPx = gridCardWidthPx.takeIf { it > 0 },
            focusedHeightPx = gridCardHeightPx.takeIf { it > 0 },
            alwaysFocusable = true,
            onClick = { openFavoriteItem(it) }
        ).also { it.submit(items) }
        binding.recycler.scrollToPosition(0)
        // Posted so it runs after the new adapter has laid out; before that, position 0 has no
        // view holder to focus.
        binding.recycler.post {
            binding.recycler.scrollToPosition(0)
            binding.recycler.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
        }
    }

    private fun showFavoriteBackground(item: VodItem) {
        val url = cleanImageUrl(preferredImage(item)) ?: return
        preloadHeroImage(url, blur = false)
        loadHero(url, blur = false)
    }

    private fun configureFavoritesGrid() {
        val widthPx = resources.displayMetrics.widthPixels
        // Screens at least 1800 px wide get 6 columns; narrower ones get 4.
        val columns = if (widthPx >= 1800) 6 else 4
        binding.recycler.layoutManager = GridLayoutManager(this, columns)
        binding.recycler.setHasFixedSize(true)
        // This runs on every render, and adding the decoration again would stack the offsets.
        if (!contentSpacingAdded) {
            binding.recycler.addItemDecoration(GridSpacingDecoration())
            contentSpacingAdded = true
        }
        binding.recycler.layoutParams = (binding.recycler.layoutParams as FrameLayout.LayoutParams).apply {
            height = FrameLayout.LayoutParams.MATCH_PARENT
            topMargin = dp(108)
        }
        binding.recycler.setPadding(dp(38), dp(4), dp(34), dp(68))
        // Read when the adapter is built in renderFavoriteGrid, which calls this first, so both
        // are set by then.
        gridCardWidthPx = dp(122)
        gridCardHeightPx = dp(180)
    }

    private fun favoriteKeys(): Set<String> {
        val prefs = getSharedPreferences("fennerio_details_favorites", MODE_PRIVATE)
        // Only entries stored as true with a "vod:" or "series:" prefix count as favorites.
        return prefs.all
            .filterValues { it == true }
            .keys
            .filter { it.startsWith("vod:") || it.startsWith("series:") }
            .toSet()
    }

}
