/*
 * Runs one screen that browses movies, series or favourites, with a side navigation rail, a row of
 * filter chips, a large hero area and a poster grid. The mode comes from the launch extras. For
 * movies and series, loadPremiumContent first shows a per-screen JSON cache from cacheDir. It then
 * fetches categories and items through the proxy API when that cache is missing or stale, rewrites
 * the cache and passes the list to displayContent, which rebuilds the chips and draws either the
 * home grid or a filtered full page. Focusing a card calls showHero, which fills the title and
 * metadata text and loads a backdrop through Glide, using per-item caches and a request set so
 * each item's details are fetched once. Favourites mode reads true-valued keys from shared
 * preferences, shows the stored items at once, then refreshes them from the API and filters them
 * by the chosen tab.
 */
package com.fennerio.player.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.fennerio.player.R
import com.fennerio.player.api.ApiClient
import com.fennerio.player.api.ApiResponseParser
import com.fennerio.player.api.FennerioProxyApi
import com.fennerio.player.databinding.ActivityContentBinding
import com.fennerio.player.models.Category
import com.fennerio.player.models.DetailInfo
import com.fennerio.player.models.SeriesItem
import com.fennerio.player.models.VodItem
import com.fennerio.player.ui.adapters.PremiumContentSection
import com.fennerio.player.ui.adapters.PremiumSectionAdapter
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.io.File
import java.lang.reflect.Type
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutines here start on lifecycleScope's main dispatcher and switch to IO or Default only
 * inside withContext or async. In the code below, the fields are therefore written only from the
 * main thread, after those blocks return.
 */
class ContentActivity : AppCompatActivity() {
    internal lateinit var binding: ActivityContentBinding
    private val gson = Gson()
    private lateinit var proxyApi: FennerioProxyApi
    internal val focusInterpolator = DecelerateInterpolator(1.6f)
    /**
     * Maps a heroKey such as "vod:12" to the image chosen for that item's hero. A key present with
     * a null value means neither a backdrop nor a poster was usable, which showHero treats
     * differently from a missing key.
     */
    private val heroCache = mutableMapOf<String, String?>()
    // True when the cached hero image is the poster fallback rather than a backdrop.
    private val heroCacheIsFallback = mutableMapOf<String, Boolean>()
    /**
     * Metadata fetched per heroKey. A stored null means the fetch gave nothing, so updateHeroCopy
     * falls back to the list item's own fields.
     */
    private val heroDetailCache = mutableMapOf<String, HeroMetadata?>()
    /**
     * Keys whose metadata fetch has been started, by showHero or preloadHeroBackdrops. A key is
     * added before its fetch begins, so focusing the same card again while the first request runs
     * does not start a second one.
     */
    private val heroDetailRequested = mutableSetOf<String>()
    /**
     * Ids parsed from "series:" favourite keys. favoriteItemKey labels an item without a seriesId
     * as a series when its streamId is in this set, so the set must be filled before stored items
     * are keyed.
     */
    private val favoriteSeriesIds = mutableSetOf<Int>()
    /**
     * heroKey of the item most recently passed to showHero. applyHeroMetadata compares against it,
     * so a fetch that finishes after focus has moved on only updates the caches.
     */
    private var activeHeroKey: String? = null
    /**
     * Last request key built by loadHero, made of the URL or fallback drawable plus the blur flag.
     * An identical follow-up request is skipped.
     */
    private var activeHeroImageKey: String? = null
    /**
     * Incremented by loadHero before each Glide request and handed to HeroLoadTarget together with
     * this activity.
     */
    internal var heroLoadToken = 0
    /**
     * Incremented for each favourites refresh and passed into it, so every refresh carries a
     * higher number than all earlier ones.
     */
    internal var favoriteRefreshToken = 0
    /**
     * Last list shown by displayContent. It is kept with currentCategories so the content can be
     * drawn again without refetching.
     */
    private var currentItems: List<VodItem> = emptyList()
    /**
     * Favourites of both kinds, already sorted. renderFavoriteGrid filters this list by
     * favoriteTab instead of fetching again.
     */
    internal var favoriteAllItems: List<VodItem> = emptyList()
    private var currentCategories: List<Category> = emptyList()
    private var currentHeroItem: VodItem? = null
    /**
     * Screen type taken from the content_type extra. Favourites mode leaves it false, so heroKey
     * and contentId treat favourites as movies keyed by stream id.
     */
    internal var isSeries = false
    private var favoriteMode: Boolean = false
    /**
     * Holds "all", "movies" or "series", the tab chip values. Any other value shows every
     * favourite.
     */
    private var favoriteTab: String = "all"
    /**
     * True on a genre or category page opened through openGenrePage. It selects larger fetch
     * limits, a separate cache file and renderFullPage instead of the home grid.
     */
    private var fullPage: Boolean = false
    /**
     * Ensures GridSpacingDecoration is added only once. Grid configuration runs on every render,
     * and a second decoration would add its offsets on top of the first.
     */
    private var contentSpacingAdded: Boolean = false

    /**
     * Filters for a full page. When both a category id and a genre key are set, the category id
     * wins in loadItemsForScreen, filterForFullPage and contentCacheFile.
     */
    private var fullCategoryId: String? = null
    private var fullGenreKey: String? = null
    private var fullTitle: String = ""
    /**
     * Card size in pixels, zero until a grid is configured. While it is zero, the adapters receive
     * null instead of a size.
     */
    private var gridCardWidthPx = 0
    private var gridCardHeightPx = 0

    /**
     * The extras must be read before setupHeader and setupSideActions, which branch on
     * favoriteMode and isSeries. proxyApi must exist before loadPremiumContent starts fetching.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableImmersiveFullscreen(this)
        binding = ActivityContentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        favoriteMode = intent.getBooleanExtra("favorite_mode", false)
        isSeries     = intent.getStringExtra("content_type") == "series"
        fullPage = intent.getBooleanExtra("full_page", false)
        fullCategoryId = intent.getStringExtra("category_id")
        fullGenreKey = intent.getStringExtra("genre_key")
        fullTitle = intent.getStringExtra("genre_title").orEmpty()
        proxyApi = ApiClient.fennerioProxyApi()

        setupHeader()
        setupSideActions()
        loadPremiumContent()
    }

    /**
     * Sets up focus animation, the selection highlight and click navigation for the rail, the
     * search button and the hero buttons. It is called once from onCreate, after the mode flags
     * are known.
     */
    private fun setupSideActions() {
        // Focus animations on the search and hero buttons
        listOf(
            binding.searchButton,
            binding.heroPlayButton,
            binding.heroMoreInfoButton
        ).forEach { view ->
            view.setOnFocusChangeListener { v, hasFocus ->
                animateNavIcon(v, hasFocus)
            }
        }

        // Focus listeners for animations on all side buttons
        listOf(
            binding.sideHomeButton,
            binding.sideMoviesButton,
            binding.sideSeriesButton,
            binding.sideLiveButton,
            binding.sideCategoriesButton,
            binding.sideFavoriteButton,
            binding.sideSettingsButton
        ).forEach { button ->
            val label = when (button) {
                binding.sideHomeButton -> binding.sideHomeLabel
                binding.sideMoviesButton -> binding.sideMoviesLabel
                binding.sideSeriesButton -> binding.sideSeriesLabel
                binding.sideLiveButton -> binding.sideLiveLabel
                binding.sideCategoriesButton -> binding.sideCategoriesLabel
                binding.sideFavoriteButton -> binding.sideFavoriteLabel
                else -> binding.sideSettingsLabel
            }
            // Focus on a rail button is mirrored onto its label as the pressed state. This lets
            // the label restyle itself while the icon has focus.
            button.setOnFocusChangeListener { v, hasFocus ->
                animateNavIcon(v, hasFocus)
                label.isPressed = hasFocus
            }
        }

        // Selection logic
        val allButtons = listOf(
            binding.sideHomeButton,
            binding.sideMoviesButton,
            binding.sideSeriesButton,
            binding.sideLiveButton,
            binding.sideCategoriesButton,
            binding.sideFavoriteButton,
            binding.sideSettingsButton
        )
        // Every rail button is cleared first, so only the one matching this screen's mode stays
        // selected.
        allButtons.forEach { btn ->
            btn.isSelected = false
        }
        
        // Exactly one of the three flags is true, and favourites mode wins over the content type.
        // For example, favorite_mode=true with content_type=series selects only the Favourite
        // button.
        val selFav = favoriteMode
        val selSer = !favoriteMode && isSeries
        val selMov = !favoriteMode && !isSeries
        
        binding.sideMoviesButton.isSelected = selMov
        binding.sideSeriesButton.isSelected = selSer
        binding.sideFavoriteButton.isSelected = selFav
        
        // Labels take the same selection as their buttons. The Home, Live, Categories and Settings
        // labels are never selected on this screen.
        binding.sideHomeLabel.isSelected = false
        binding.sideMoviesLabel.isSelected = selMov
        binding.sideSeriesLabel.isSelected = selSer
        binding.sideLiveLabel.isSelected = false
        binding.sideCategoriesLabel.isSelected = false
        binding.sideFavoriteLabel.isSelected = selFav
        binding.sideSettingsLabel.isSelected = false

        // Navigation logic
        binding.sideHomeButton.setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }

        // The current screen is finished only when it is a series screen or a full page. Switching
        // from series to movies therefore replaces it, while a movies home screen stays beneath
        // the new one.
        binding.sideMoviesButton.setOnClickListener {
            startActivity(Intent(this, ContentActivity::class.java).putExtra("content_type", "movies"))
            if (isSeries || fullPage) finish()
        }

        binding.sideSeriesButton.setOnClickListener {
            startActivity(Intent(this, ContentActivity::class.java).putExtra("content_type", "series"))
            // Mirrors the Movies button: a movies screen or a full page is replaced, while a
            // series home screen stays in the back stack.
            if (!isSeries || fullPage) finish()
        }

        binding.sideLiveButton.setOnClickListener {
            startActivity(SectionLoadingActivity.intent(this, "live"))
        }

        // Categories has no page of its own. It moves focus to the first filter chip and does
        // nothing while the bar is empty.
        binding.sideCategoriesButton.setOnClickListener {
            binding.filterBar.getChildAt(0)?.requestFocus()
        }

        // In favourites mode the click is ignored, so repeated presses do not stack favourites
        // screens.
        binding.sideFavoriteButton.setOnClickListener {
            if (!favoriteMode) {
                startActivity(Intent(this, ContentActivity::class.java).putExtra("favorite_mode", true))
                finish()
            }
        }

        binding.sideSettingsButton.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        // Favourites mode has no searchable list, so search is refused with a warning instead of
        // opening the search screen.
        binding.searchButton.setOnClickListener {
            if (favoriteMode) {
                FigmaStatusToast.show(this, "Search", "Open Movies or Series to search.", FigmaStatusToast.Type.Warning)
            } else {
                startActivity(Intent(this, SearchActivity::class.java))
            }
        }

        // Both hero buttons open whichever item showHero last displayed. They do nothing before
        // any item has been shown.
        binding.heroPlayButton.setOnClickListener { currentHeroItem?.let { openItem(it) } }
        binding.heroMoreInfoButton.setOnClickListener { currentHeroItem?.let { openItem(it) } }
    }

    /**
     * Scales a focused view up by 3.5 percent over 220 ms and raises translationZ to 14 so it
     * draws above its neighbours. Losing focus reverses both, with a shorter 170 ms animation. The
     * elevation changes at once, while the scale animates.
     */
    private fun animateNavIcon(icon: View, focused: Boolean) {
        icon.animate()
            .scaleX(if (focused) 1.035f else 1.0f)
            .scaleY(if (focused) 1.035f else 1.0f)
            .setInterpolator(focusInterpolator)
            .setDuration(if (focused) 220L else 170L)
            .start()

        icon.translationZ = if (focused) 14f else 0f
    }

    /**
     * Favourites mode builds its own header and returns. Otherwise the header shows a generic
     * title and description for the content type until showHero replaces them with a real item's
     * text.
     */
    private fun setupHeader() {
        if (favoriteMode) {
            setupFavoritesHeader()
            return
        }

        binding.title.visibility = View.VISIBLE

        if (isSeries) {
            binding.heroBg.setImageResource(R.drawable.series_bg)
            binding.title.text = "Series"
            binding.heroMeta.text = ""
            binding.description.text = "Discover the best series across all genres."
        } else {
            binding.heroBg.setImageResource(R.drawable.movies_bg)
            binding.title.text = "Movies (VOD)"
            binding.heroMeta.text = ""
            binding.description.text = "Discover the best movies across all genres."
        }

        binding.heroMeta.visibility = View.VISIBLE
        binding.description.visibility = View.VISIBLE
        // countText shows the time of rendering as HH:mm, for example 21:07, not an item count.
        // displayContent refreshes it.
        binding.countText.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())

        // The bar is built here with only the fixed genre chips. displayContent builds it again
        // with the provider categories once content arrives.
        setupFilterBar()
        binding.sectionTitle.text = if (fullPage && fullTitle.isNotBlank()) fullTitle else sectionFallbackTitle()
        binding.sectionTitle.visibility = View.GONE
        binding.categoryTitle.visibility = View.GONE
        binding.categoryRecycler.visibility = View.GONE
    }

    /**
     * Rebuilds every chip from scratch: it removes all views first, then adds the fixed genres,
     * then up to 64 provider categories. In favourites mode the bar holds the three tab chips
     * instead.
     */
    private fun setupFilterBar(items: List<Category> = emptyList()) {
        binding.filterBar.removeAllViews()

        if (favoriteMode) {
            setupFavoritesTabs()
            return
        }

        val chips = mutableListOf<FilterChipSpec>()

        if (isSeries) {
            chips += FilterChipSpec("All Series", null, null)
            // Genre keys match the keys in seriesSpecs and vodSpecs, where fullGenreSpec looks up
            // the keywords used to filter a genre page.
            chips += FilterChipSpec("Action", null, "action-series")
            chips += FilterChipSpec("Adventure", null, "adventure-series")
            chips += FilterChipSpec("Animation", null, "animation-series")
            chips += FilterChipSpec("Comedy", null, "comedy-series")
            chips += FilterChipSpec("Drama", null, "drama-series")
            chips += FilterChipSpec("Horror", null, "horror-series")
            chips += FilterChipSpec("Romance", null, "romance-series")
            chips += FilterChipSpec("Sci-Fi", null, "sci-fi-series")
            chips += FilterChipSpec("Thriller", null, "thriller-series")
        } else {
            chips += FilterChipSpec("All Movies", null, null)
            chips += FilterChipSpec("Action", null, "action")
            chips += FilterChipSpec("Adventure", null, "adventure")
            chips += FilterChipSpec("Animation", null, "animation")
            chips += FilterChipSpec("Comedy", null, "comedy")
            chips += FilterChipSpec("Drama", null, "drama")
            chips += FilterChipSpec("Horror", null, "horror")
            chips += FilterChipSpec("Romance", null, "romance")
            chips += FilterChipSpec("Sci-Fi", null, "sci-fi")
            chips += FilterChipSpec("Thriller", null, "thriller")
        }

        // Provider categories, de-duplicated by title and capped at 64 chips.
        val providerSpecs = items
            .mapNotNull { item ->
                val cid = item.categoryId ?: return@mapNotNull null
                // A provider chip carries its category id, so clicking it opens a category page.
                // Categories without an id get no chip.
                FilterChipSpec(cleanSectionTitle(item.categoryName), cid, "category-$cid")
            }
            .distinctBy { it.title.lowercase(Locale.US) }
            .take(64)

        chips += providerSpecs

        // Built-in chips are keyed by genre key or title, and provider chips by category id. A
        // provider category named Action therefore still gets its own chip beside the built-in
        // Action genre. Two chips merge only when they share a key.
        val uniqueChips = chips.distinctBy { it.categoryId ?: it.genreKey ?: it.title.lowercase(Locale.US) }

        // On a full page, a chip is highlighted when it matches the page's category id, genre key
        // or title. On the home screen the first chip, All, is highlighted. A full page can thus
        // highlight no chip or several.
        uniqueChips.forEachIndexed { index, item ->
            val isSelected = if (fullPage) {
                (!item.categoryId.isNullOrBlank() && item.categoryId == fullCategoryId) ||
                    (!item.genreKey.isNullOrBlank() && item.genreKey == fullGenreKey) ||
                    item.title.equals(fullTitle, ignoreCase = true)
            } else {
                index == 0
            }

            val chip = TextView(this).apply {
                text = item.title
                isFocusable = true
                isClickable = true
                this.isSelected = isSelected
                gravity = Gravity.CENTER
                setTextColor(Color.parseColor(if (isSelected) "#FFFF33FF" else "#D0FFFFFF"))
                textSize = 8f
                background = this@ContentActivity.getDrawable(R.drawable.flxr_filter_chip_selector)
                setPadding(dp(8), 0, dp(8), 0)

                // A focus change only recolours the text and resets any running animation and
                // transform, so chips never scale. The selected colour takes precedence over the
                // focused one.
                setOnFocusChangeListener { v, hasFocus ->
                    val selected = v.isSelected
                    (v as TextView).setTextColor(
                        Color.parseColor(
                            when {
                                selected -> "#FFFF33FF"
                                hasFocus -> "#FFFFFFFF"
                                else -> "#D0FFFFFF"
                            }
                        )
                    )
                    v.animate().cancel()
                    v.scaleX = 1f
                    v.scaleY = 1f
                    v.translationX = 0f
                    v.translationY = 0f
                }

                // A chip with neither a category nor a genre is the All chip. Any other chip opens
                // a new full-page screen.
                setOnClickListener {
                    selectFilterChip(this)
                    if (item.categoryId == null && item.genreKey == null) {
                        renderAllContentFromFilter()
                    } else {
                        openGenrePage(item.title, item.categoryId, item.genreKey)
                    }
                }
            }

            // The chips have a fixed size: at density 2, a 68 dp chip is 136 px wide, with a 14 px
            // gap after it.
            val lp = LinearLayout.LayoutParams(dp(68), dp(28))
            lp.marginEnd = dp(7)
            binding.filterBar.addView(chip, lp)
        }
    }

    /**
     * Hides the hero text, the hero buttons and the section widgets, and dims the background image
     * to 52 percent. It moves the filter row and count label into their favourites positions by
     * changing their FrameLayout params and assigning them back, which requests a new layout.
     */
    private fun setupFavoritesHeader() {
        binding.heroBg.setImageResource(R.drawable.movies_bg)
        binding.heroBg.alpha = 0.52f
        binding.heroBgNext.visibility = View.GONE
        binding.heroTextScrim.visibility = View.GONE

        binding.title.visibility = View.GONE
        binding.title.text = ""
        binding.title.textSize = 24f
        (binding.title.layoutParams as FrameLayout.LayoutParams).apply {
            leftMargin = dp(38)
            topMargin = dp(20)
            width = dp(560)
            binding.title.layoutParams = this
        }

        binding.heroMeta.visibility = View.GONE
        binding.description.visibility = View.GONE
        binding.heroPlayButton.visibility = View.GONE
        binding.heroMoreInfoButton.visibility = View.GONE
        binding.categoryRecycler.visibility = View.GONE

        binding.sectionTitle.visibility = View.GONE

        binding.categoryTitle.visibility = View.GONE
        binding.categoryTitle.text = "0 items"
        binding.categoryTitle.textSize = 11f
        binding.categoryTitle.setTextColor(Color.parseColor("#B8FFFFFF"))
        (binding.categoryTitle.layoutParams as FrameLayout.LayoutParams).apply {
            leftMargin = dp(58)
            topMargin = dp(172)
            width = FrameLayout.LayoutParams.WRAP_CONTENT
            height = dp(28)
            binding.categoryTitle.layoutParams = this
        }

        (binding.filterScroll.layoutParams as FrameLayout.LayoutParams).apply {
            leftMargin = dp(54)
            topMargin = dp(42)
            rightMargin = dp(220)
            height = dp(38)
            binding.filterScroll.layoutParams = this
        }

        binding.sortButton.visibility = View.GONE
        (binding.sortButton.layoutParams as FrameLayout.LayoutParams).apply {
            topMargin = dp(172)
            rightMargin = dp(86)
            binding.sortButton.layoutParams = this
        }

        binding.countText.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        setupFilterBar()
    }

    /**
     * Adds 16 dp left and right and 18 dp above and below every attached card, so neighbouring
     * cards end up 32 dp apart across and 36 dp apart down. Views without an adapter position,
     * such as ones being removed, get no offset.
     */
    private inner class GridSpacingDecoration : RecyclerView.ItemDecoration() {
        private val horizontal = dp(16)
        private val vertical = dp(18)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.getChildAdapterPosition(view) == RecyclerView.NO_POSITION) return
            outRect.left = horizontal
            outRect.right = horizontal
            outRect.top = vertical
            outRect.bottom = vertical
        }
    }

    /**
     * Adds the All, Movies and Series tab chips. favoriteTab decides which one starts selected, so
     * rebuilding the bar keeps the current tab.
     */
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
                setOnFocusChangeListener { view, hasFocus ->
                    val active = view.isSelected
                    (view as TextView).setTextColor(Color.parseColor(if (active || hasFocus) "#FFFFFFFF" else "#D0FFFFFF"))
                    view.animate().cancel()
                    view.scaleX = 1f
                    view.scaleY = 1f
                    view.translationX = 0f
                    view.translationY = 0f
                }
                // Switching tabs draws the stored favourites at once, then refreshes only the
                // active tab's type from the API.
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

    /**
     * Shows stored favourites before any network call. Keys come from preferences, series ids are
     * collected, stored items are matched to the keys, and a refresh of both types follows. With
     * no keys, the empty state is drawn and nothing is fetched.
     */
    private fun loadFavoritesContent() {
        showFavoriteLoading()
        lifecycleScope.launch {
            val keys = favoriteKeys()
            if (keys.isEmpty()) {
                favoriteAllItems = emptyList()
                renderFavoriteGrid()
                return@launch
            }
            // favoriteSeriesIds must be rebuilt before favoriteItemKey runs below. For example,
            // "series:42" adds 42, while "vod:5" is left unchanged by removePrefix, fails to parse
            // and adds nothing.
            favoriteSeriesIds.clear()
            keys.forEach { key ->
                key.removePrefix("series:").toIntOrNull()
                    ?.takeIf { key.startsWith("series:") }
                    ?.let { favoriteSeriesIds.add(it) }
            }
            // The stored JSON is read on IO, and the result is matched against the keys back on
            // the main thread.
            val storedItems = withContext(Dispatchers.IO) { readStoredFavoriteItems() }
            // Stored items whose key is no longer a true favourite are dropped. toMap keeps one
            // item per key, the last one read.
            favoriteAllItems = storedItems
                .mapNotNull { item ->
                    val key = favoriteItemKey(item) ?: return@mapNotNull null
                    if (key in keys) key to item else null
                }
                .toMap()
                .values
                .toList()
                .sortedByTrending()
            // When no stored item matches, the loading state stays until the API refresh fills the
            // list.
            if (favoriteAllItems.isNotEmpty()) renderFavoriteGrid()
            refreshFavoritesFromApi(keys, activeTabOnly = false)
        }
    }

    /**
     * An empty key set skips the refresh entirely. Otherwise each call takes a new, higher token
     * before launching.
     */
    private fun refreshFavoritesFromApi(favorites: Set<String>, activeTabOnly: Boolean) {
        if (favorites.isEmpty()) return
        val token = ++favoriteRefreshToken
        lifecycleScope.launch {
            refreshFavoritesFromApi(token, favorites, activeTabOnly)
        }
    }

    /**
     * Blanks the grid while favourites load. Detaching the adapter and removing the child views
     * keeps the previous list from staying on screen.
     */
    private fun showFavoriteLoading() {
        binding.emptyText.isVisible = false
        binding.categoryTitle.text = ""
        configureFavoritesGrid()
        binding.recycler.stopScroll()
        binding.recycler.adapter = null
        binding.recycler.removeAllViews()
    }

    /**
     * Filters favoriteAllItems by the active tab using each item's favourite key prefix, then
     * shows either the empty message or a grid whose bookmark is always visible. The first card
     * becomes the background and receives focus.
     */
    internal fun renderFavoriteGrid() {
        configureFavoritesGrid()
        binding.recycler.stopScroll()
        binding.recycler.layoutManager?.scrollToPosition(0)
        // With favoriteTab "movies", an item keyed "series:7" is skipped and one keyed "vod:9" is
        // kept.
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
            onFocus = { showFavoriteBackground(it) },
            cardWidthPx = gridCardWidthPx.takeIf { it > 0 },
            cardHeightPx = gridCardHeightPx.takeIf { it > 0 },
            bookmarkAlwaysVisible = true,
            click = { openFavoriteItem(it) }
        ).also { it.submit(items) }
        binding.recycler.scrollToPosition(0)
        // Focus is requested in a posted block because the first card's view holder exists only
        // after the recycler has laid out the new adapter. The scroll is repeated there for the
        // same reason.
        binding.recycler.post {
            binding.recycler.scrollToPosition(0)
            binding.recycler.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
        }
    }

    /**
     * Favourites use the item's poster, unblurred, as the background. An item without a usable
     * image leaves the current background in place.
     */
    private fun showFavoriteBackground(item: VodItem) {
        val url = cleanImageUrl(preferredImage(item)) ?: return
        preloadHeroImage(url, isBlurredFallback = false)
        loadHero(url, blur = false)
    }

    /**
     * Builds the same grid as configurePremiumGrid, but only 108 dp from the top, since favourites
     * show no hero text. A screen at least 1800 px wide gets 6 columns (1920 px does); a 1280 px
     * screen gets 4.
     */
    private fun configureFavoritesGrid() {
        val widthPx = resources.displayMetrics.widthPixels
        val columns = if (widthPx >= 1800) 6 else 4
        binding.recycler.layoutManager = GridLayoutManager(this, columns)
        binding.recycler.setHasFixedSize(true)
        if (!contentSpacingAdded) {
            binding.recycler.addItemDecoration(GridSpacingDecoration())
            contentSpacingAdded = true
        }
        binding.recycler.layoutParams = (binding.recycler.layoutParams as FrameLayout.LayoutParams).apply {
            height = FrameLayout.LayoutParams.MATCH_PARENT
            topMargin = dp(108)
        }
        binding.recycler.setPadding(dp(38), dp(4), dp(34), dp(68))
        gridCardWidthPx = dp(122)
        gridCardHeightPx = dp(180)
    }

    /**
     * Only entries whose value is Boolean true count, so a key stored as false or as another type
     * is not a favourite. Keys without a vod: or series: prefix are ignored.
     */
    private fun favoriteKeys(): Set<String> {
        val prefs = getSharedPreferences("fennerio_details_favorites", MODE_PRIVATE)
        return prefs.all
            .filterValues { it == true }
            .keys
            .filter { it.startsWith("vod:") || it.startsWith("series:") }
            .toSet()
    }

    /**
     * The stored JSON is a map from favourite key to item, and only the values are returned. A
     * missing entry, or JSON that Gson cannot turn into that map, gives an empty list.
     */
    internal fun readStoredFavoriteItems(): List<VodItem> {
        val raw = getSharedPreferences("fennerio_details_favorite_items", Context.MODE_PRIVATE)
            .getString("items", null)
            ?: return emptyList()
        return runCatching {
            val type: Type = object : TypeToken<Map<String, VodItem>>() {}.type
            gson.fromJson<Map<String, VodItem>>(raw, type).values.toList()
        }.getOrDefault(emptyList())
    }

    /**
     * Replaces the whole stored map. Items without a favourite key are dropped, and for duplicate
     * keys the later item wins. The keys depend on the contents of favoriteSeriesIds at the time
     * of the call.
     */
    internal fun writeStoredFavoriteItems(items: List<VodItem>) {
        val saved = items
            .mapNotNull { item -> favoriteItemKey(item)?.let { it to item } }
            .toMap()
        getSharedPreferences("fennerio_details_favorite_items", Context.MODE_PRIVATE)
            .edit()
            .putString("items", gson.toJson(saved))
            .apply()
    }

    /**
     * Fetches up to 1200 rows of each needed type from the unfiltered listing and keeps those
     * whose id is a favourite, so a favourite outside those rows is not returned. Keys whose
     * suffix is not a number are skipped. A failure for one type is dropped, and the other type's
     * results are still returned.
     */
    internal suspend fun loadFavoriteItemsFromApi(
        favorites: Set<String>,
        activeTabOnly: Boolean
    ): List<VodItem> {
        val vodIds = favorites
            .filter { it.startsWith("vod:") }
            .mapNotNull { it.removePrefix("vod:").toIntOrNull() }
            .toSet()
        val seriesIds = favorites
            .filter { it.startsWith("series:") }
            .mapNotNull { it.removePrefix("series:").toIntOrNull() }
            .toSet()
        val result = mutableListOf<VodItem>()

        // Both tab checks are taken before any loading starts
        val loadMovies = vodIds.isNotEmpty() && (!activeTabOnly || favoriteTab == "all" || favoriteTab == "movies")
        val loadSeries = seriesIds.isNotEmpty() && (!activeTabOnly || favoriteTab == "all" || favoriteTab == "series")

        if (loadMovies) {
            runCatching {
                loadItemsFromApiForType(false, null, 1200)
                    .filter { it.streamId in vodIds }
            }.getOrNull()?.let { result.addAll(it) }
        }

        if (loadSeries) {
            runCatching {
                // Series rows match by seriesId and fall back to streamId, the same order
                // contentId uses for series.
                loadItemsFromApiForType(true, null, 1200)
                    .filter { (it.seriesId ?: it.streamId) in seriesIds }
            }.getOrNull()?.let { result.addAll(it) }
        }

        return result
    }

    /**
     * Movies and series load cache-first. A non-empty cache is shown immediately and ends the load
     * when it is still fresh. Otherwise categories and items are fetched, the cache is rewritten
     * and the screen is drawn again with the new data.
     */
    private fun loadPremiumContent() {
        if (favoriteMode) {
            loadFavoritesContent()
            return
        }

        // An empty message only hides the empty-state text.
        showMessage("")
        lifecycleScope.launch {
            // Records whether cached content is already on screen, so a failed or empty refresh
            // keeps it without showing an error.
            var hasVisibleCache = false
            try {
                val cache = withContext(Dispatchers.IO) { readCachedContent() }
                if (cache != null && cache.items.isNotEmpty()) {
                    displayContent(cache.items, cache.categories)
                    hasVisibleCache = true
                    if (isFreshCache(cache)) return@launch
                }

                val categories = withContext(Dispatchers.IO) { loadPremiumContentCategories() }
                // Items are fetched on IO as a deferred value. sortedPremiumItems receives that
                // deferred together with the categories on the Default dispatcher.
                val itemsDeferred = async(Dispatchers.IO) { loadItemsForScreen(categories) }
                val allItems = withContext(Dispatchers.Default) { sortedPremiumItems(itemsDeferred, categories) }
                // The home screen keeps at most 1200 items; a full page keeps everything returned.
                val loaded = if (fullPage) allItems else allItems.take(MAX_HOME_ITEMS)
                if (loaded.isEmpty()) {
                    if (!hasVisibleCache) showMessage("No playable content found")
                    return@launch
                }
                // The cache is written before the content is drawn, so the next launch of this
                // screen starts from this list.
                withContext(Dispatchers.IO) { writeCachedContent(categories, loaded) }
                displayContent(loaded, categories)
            } catch (e: Exception) {
                if (isDnsError(e)) {
                    showMessage("Network/DNS error")
                } else if (!hasVisibleCache) {
                    showMessage("Content unavailable")
                }
            }
        }
    }

    /**
     * Stores the list for later redraws and rebuilds the chips with the given categories. It then
     * starts the poster and backdrop preloads and draws either a full page or the home grid. On a
     * stale-cache load it runs twice: once for the cache and once for the fresh data.
     */
    private fun displayContent(items: List<VodItem>, categories: List<Category>) {
        currentItems = items
        currentCategories = categories
        showMessage("")
        binding.countText.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        setupFilterBar(categories)
        preloadPosters(items)
        preloadHeroBackdrops(items)

        if (fullPage) {
            renderFullPage(items, categories)
        } else {
            renderPremiumGrid(items)
        }
    }

    private fun openSearchDialog() {
        if (favoriteMode) {
            FigmaStatusToast.show(this, "Search", "Open Movies or Series to search.", FigmaStatusToast.Type.Warning)
            return
        }
        if (currentItems.isEmpty()) {
            FigmaStatusToast.show(this, "Search", "Content is still loading.", FigmaStatusToast.Type.Warning)
            return
        }

        val dialog = Dialog(this)
        val panel = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(28), dp(28), dp(28), dp(22))
            background = getDrawable(R.drawable.flxr_search_panel)
        }

        val title = TextView(this).apply {
            text = if (isSeries) "Search Series" else "Search Movies"
            setTextColor(Color.WHITE)
            textSize = 21f
            includeFontPadding = false
            gravity = Gravity.CENTER_VERTICAL
            letterSpacing = 0.01f
            typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
        }

        val subtitle = TextView(this).apply {
            text = "Find by title, genre or year"
            setTextColor(Color.parseColor("#A8FFFFFF"))
            textSize = 12f
            includeFontPadding = false
            gravity = Gravity.CENTER_VERTICAL
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        }

        val input = EditText(this).apply {
            setSingleLine(true)
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            hint = if (isSeries) "Type a series title" else "Type a movie title"
            setHintTextColor(Color.parseColor("#74FFFFFF"))
            setTextColor(Color.WHITE)
            textSize = 16f
            background = getDrawable(R.drawable.flxr_search_input)
            gravity = Gravity.CENTER_VERTICAL
            includeFontPadding = false
            setPadding(dp(16), 0, dp(16), 0)
        }

        val actions = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }
        val clear = searchActionButton("Clear", filled = false)
        val search = searchActionButton("Search", filled = true)

        clear.setOnClickListener {
            dialog.dismiss()
            displayContent(currentItems, currentCategories)
        }
        search.setOnClickListener { runSearch(input, dialog) }
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                runSearch(input, dialog)
                true
            } else false
        }

        panel.addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(28)))
        panel.addView(subtitle, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(18)).apply {
            topMargin = dp(7)
        })
        panel.addView(input, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)).apply {
            topMargin = dp(20)
        })
        actions.addView(clear, LinearLayout.LayoutParams(dp(98), dp(40)).apply { marginEnd = dp(12) })
        actions.addView(search, LinearLayout.LayoutParams(dp(112), dp(40)))
        panel.addView(actions, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)).apply {
            topMargin = dp(18)
        })

        dialog.setContentView(panel)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.attributes?.let { params ->
            params.dimAmount = 0.62f
            dialog.window?.attributes = params
        }
        dialog.setOnShowListener {
            dialog.window?.setLayout(dp(468), ViewGroup.LayoutParams.WRAP_CONTENT)
            input.requestFocus()
            input.post {
                val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        dialog.show()
    }

    private fun runSearch(input: EditText, dialog: Dialog) {
        val query = input.text?.toString().orEmpty().trim()
        dialog.dismiss()
        applySearchQuery(query)
    }

    private fun searchActionButton(text: String, filled: Boolean): TextView = TextView(this).apply {
        this.text = text
        gravity = Gravity.CENTER
        textSize = 13f
        includeFontPadding = false
        typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
        setTextColor(Color.WHITE)
        background = getDrawable(
            if (filled) R.drawable.flxr_next_episode_play_button else R.drawable.flxr_next_episode_cancel_button
        )
        isFocusable = true
        isClickable = true
        setOnFocusChangeListener { v, hasFocus ->
            v.animate()
                .scaleX(if (hasFocus) 1.025f else 1f)
                .scaleY(if (hasFocus) 1.025f else 1f)
                .setInterpolator(focusInterpolator)
                .setDuration(if (hasFocus) 180 else 140)
                .start()
            v.translationZ = if (hasFocus) 10f else 0f
        }
    }

    private fun applySearchQuery(query: String) {
        if (query.isBlank()) {
            displayContent(currentItems, currentCategories)
            return
        }

        val filtered = currentItems.filter { item -> matchesSearch(item, query, currentCategories) }
        val finalList = filtered.sortedByRecentlyAdded().take(5_000)
        configurePremiumGrid()
        binding.recycler.scrollToPosition(0)
        if (finalList.isEmpty()) {
            loadHero(null)
            binding.recycler.adapter = VodAdapter(
                onFocus = { showHero(it) },
                cardWidthPx = gridCardWidthPx.takeIf { it > 0 },
                cardHeightPx = gridCardHeightPx.takeIf { it > 0 }
            ) { openItem(it) }.apply { submit(emptyList()) }
            FigmaStatusToast.show(this, "Search", "No results for \"$query\".", FigmaStatusToast.Type.Warning)
            return
        }

        showHero(finalList.first())
        binding.recycler.adapter = VodAdapter(
            onFocus = { showHero(it) },
            cardWidthPx = gridCardWidthPx.takeIf { it > 0 },
            cardHeightPx = gridCardHeightPx.takeIf { it > 0 }
        ) { openItem(it) }.apply { submit(finalList) }
    }

    // Every whitespace-separated query term must occur in the item's title, genre, year, dates or category name.
    private fun matchesSearch(item: VodItem, query: String, categories: List<Category>): Boolean {
        val normalizedQuery = query.lowercase(Locale.US)
        val categoryName = categories.firstOrNull { it.categoryId == item.categoryId }?.categoryName.orEmpty()
        val haystack = listOf(
            item.name,
            item.genre,
            item.year,
            item.releaseDate,
            item.releaseDateAlt,
            categoryName
        ).joinToString(" ").lowercase(Locale.US)
        val terms = normalizedQuery.split(Regex("\\s+")).filter { it.isNotBlank() }
        return terms.all { haystack.contains(it) }
    }

    /**
     * Picks the series or VOD category endpoint from isSeries and parses the response with
     * ApiResponseParser.
     */
    internal suspend fun loadCategoriesFromApi(): List<Category> = if (isSeries) {
        ApiResponseParser.categoryList(proxyApi.getSeriesCategories())
    } else {
        ApiResponseParser.categoryList(proxyApi.getVodCategories())
    }

    /**
     * Chooses how to fetch. A full page for one category fetches only that category. Movies with
     * categories fetch their first categories in parallel. Series, and movies without categories,
     * use the paged uncategorised listing.
     */
    suspend fun loadItemsForScreen(categories: List<Category>): List<VodItem> {
        val selectedCategory = fullCategoryId
        if (selectedCategory != null) return loadItemsFromApi(categoryId = selectedCategory)

        val categoryIds = categories.mapNotNull { it.categoryId }
        // With 50 categories on the home screen, the first 18 ids in provider order are used; a
        // full page uses up to 36.
        val selectedCategories = categoryIds.take(if (fullPage) MAX_FULL_PAGE_CATEGORY_FETCHES else MAX_HOME_CATEGORY_FETCHES)
        if (!isSeries && selectedCategories.isNotEmpty()) {
            return fetchCategoryItems(selectedCategories, if (fullPage) FULL_PAGE_CATEGORY_ITEMS else HOME_CATEGORY_ITEMS)
        }

        // احتياط: صفحة عامة بلا تصنيف قبل الرجوع إلى الأقسام.
        val quickAll = loadItemsFromApi(null)
        if (quickAll.isNotEmpty()) return quickAll

        if (selectedCategories.isEmpty()) return emptyList()
        return fetchCategoryItems(selectedCategories, if (fullPage) FULL_PAGE_CATEGORY_ITEMS else HOME_CATEGORY_ITEMS)
    }

    /**
     * Starts one request per category inside coroutineScope and waits for all of them. Each
     * request asks for 40 items, or 80 on a full page. A failed category is logged and counts as
     * empty, so one failure does not cancel the rest. Results are cut to perCategoryLimit, joined
     * in category order and de-duplicated by type and stream id, keeping the first copy.
     */
    private suspend fun fetchCategoryItems(categoryIds: List<String>, perCategoryLimit: Int): List<VodItem> = coroutineScope {
        categoryIds.map { categoryId ->
            async {
                runCatching {
                    if (isSeries) ApiResponseParser.vodList(proxyApi.getSeries(categoryId = categoryId, limit = if (fullPage) 80 else 40))
                    else ApiResponseParser.vodList(proxyApi.getVod(categoryId = categoryId, limit = if (fullPage) 80 else 40))
                }.getOrElse { err ->
                    Log.w(TAG, "Category fetch failed ${categoryId}: ${err.message}", err)
                    emptyList<VodItem>()
                }.take(perCategoryLimit)
            }
        }.awaitAll().flatten().distinctBy { "${it.type}-${it.streamId}" }
    }

    /**
     * The target defaults to 5000 items on a full page and 1200 elsewhere, for this screen's
     * content type.
     */
    suspend fun loadItemsFromApi(categoryId: String? = null, targetCountOverride: Int? = null): List<VodItem> {
        val targetCount = targetCountOverride ?: if (fullPage) MAX_FULL_PAGE_ITEMS else HOME_INITIAL_ITEMS
        return loadItemsFromApiForType(isSeries = isSeries, categoryId = categoryId, targetCount = targetCount)
    }

    /**
     * Pages through the listing 40 rows at a time until the target is met. For example, a target
     * of 1200 gives (1200 + 39) / 40 = 30 pages, and a target of 0 still fetches one page. A
     * failed page is logged and treated as empty.
     */
    private suspend fun loadItemsFromApiForType(isSeries: Boolean, categoryId: String? = null, targetCount: Int): List<VodItem> {
        val pageSize = MEDIA_PAGE_LIMIT
        val pages = ((targetCount + pageSize - 1) / pageSize).coerceAtLeast(1)
        val rows = mutableListOf<VodItem>()
        for (page in 1..pages) {
            val raw = runCatching {
                if (isSeries) {
                    ApiResponseParser.vodList(proxyApi.getSeries(categoryId = categoryId, limit = pageSize, page = page))
                } else {
                    ApiResponseParser.vodList(proxyApi.getVod(categoryId = categoryId, limit = pageSize, page = page))
                }
            }.getOrElse { err ->
                Log.w(TAG, "Media page fetch failed type=${if (isSeries) "series" else "vod"} page=$page: ${err.message}", err)
                emptyList<VodItem>()
            }
            // An empty page, a short page of under 40 rows, enough collected rows or the last
            // planned page each end the loop.
            if (raw.isEmpty()) break
            rows += raw
            if (raw.size < pageSize || rows.size >= targetCount || page == pages) break
        }
        // A page can overshoot the target, so the result is trimmed: a target of 50 fetches two
        // pages of 40 and returns 50 rows.
        return rows.take(targetCount)
    }

    private fun renderSectionHome(items: List<VodItem>, categories: List<Category>) {
        configureVerticalSections()
        lifecycleScope.launch {
            val built = withContext(Dispatchers.Default) {
                buildSections(items, categories)
            }
            if (built.isEmpty()) {
                renderFallbackRows(items)
                return@launch
            }
            loadHero(null)
            binding.recycler.adapter = PremiumSectionAdapter(
                onItemClick = { item ->
                    if (item.type == "series" && item.streamId != null) {
                        startActivity(Intent(this@ContentActivity, SeriesDetailsActivity::class.java).putExtra("series_id", item.streamId).putExtra("series_title", item.title.ifBlank { item.name }))
                    } else {
                        startActivity(Intent(this@ContentActivity, PlayerActivity::class.java).putExtra(PlayerActivity.EXTRA_MEDIA_ITEM, item))
                    }
                },
                onSeeAllClick = { section ->
                    when (section.categoryId) {
                        "__all__" -> startActivity(Intent(this@ContentActivity, ContentActivity::class.java).putExtra("content_type", if (isSeries) "series" else "movies").putExtra("full_page", true).putExtra("genre_title", if (isSeries) "كل المسلسلات" else "كل الأفلام"))
                        else -> startActivity(Intent(this@ContentActivity, CategoryDetailsActivity::class.java).putExtra(CategoryDetailsActivity.EXTRA_CATEGORY_ID, section.categoryId).putExtra(CategoryDetailsActivity.EXTRA_CATEGORY_NAME, section.title).putExtra(CategoryDetailsActivity.EXTRA_IS_SERIES, isSeries))
                    }
                },
                onItemFocus = { item ->
                    loadHero(item.posterUrl.ifBlank { null })
                },
            ).also { it.submit(built) }
        }
    }

    /**
     * Draws the home grid: items are sorted with sortedByTrending and capped at 1200, the first
     * one goes into the hero, and focusing a card calls showHero.
     */
    private fun renderPremiumGrid(items: List<VodItem>) {
        configurePremiumGrid()
        val list = items.sortedByTrending().take(MAX_HOME_ITEMS)
        if (list.isEmpty()) {
            showMessage("No premium content found")
            return
        }
        showMessage("")
        showHero(list.first())
        val recycler = binding.recycler
        val adapter = VodAdapter(
            { item -> showHero(item) },
            cardWidthPx = gridCardWidthPx.takeIf { it > 0 },
            cardHeightPx = gridCardHeightPx.takeIf { it > 0 },
            click = { item -> openItem(item) }
        )
        adapter.submit(list)
        recycler.adapter = adapter
    }

    private fun renderFallbackRows(items: List<VodItem>) {
        val sections = listOf(
            PremiumContentSection(
                if (isSeries) "Recently Added Series" else "Recently Added",
                null,
                if (isSeries) "recently-added-series" else "recently-added",
                items.sortedByRecentlyAdded().take(SECTION_LIMIT)
            ),
            PremiumContentSection(
                if (isSeries) "Trending Series" else "Trending",
                null,
                if (isSeries) "trending-series" else "trending",
                items.sortedByTrending().take(SECTION_LIMIT)
            )
        ).filter { it.items.isNotEmpty() }
        if (sections.isEmpty()) {
            showMessage("No premium content found")
            return
        }
        showMessage("")
        loadHero(null)
        val recycler = binding.recycler
        val adapter = PremiumSectionAdapter(
            { section -> openGenrePage(section.title, section.categoryId, section.genreKey) },
            { item -> showHero(item) },
            { item -> openItem(item) }
        )
        adapter.submit(sections)
        recycler.adapter = adapter
    }

    /**
     * Filters the items for this page's category or genre, caps them at 5000 and draws them in the
     * same grid layout as the home screen, with the first match in the hero. The section title
     * falls back to the generic type name.
     */
    private fun renderFullPage(items: List<VodItem>, list: List<Category>) {
        configureHorizontalCarousel()
        val visible = filterForFullPage(items, list).take(MAX_FULL_PAGE_ITEMS)
        binding.sectionTitle.text = fullTitle.ifBlank { sectionFallbackTitle() }
        if (visible.isEmpty()) {
            showMessage("No content in this genre")
            return
        }
        showMessage("")
        showHero(visible.first())
        val recycler = binding.recycler
        val adapter = VodAdapter(
            { item -> showHero(item) },
            cardWidthPx = gridCardWidthPx.takeIf { it > 0 },
            cardHeightPx = gridCardHeightPx.takeIf { it > 0 },
            click = { item -> openItem(item) }
        )
        adapter.submit(visible)
        recycler.adapter = adapter
    }

    private fun configureVerticalSections() {
        binding.recycler.layoutManager = LinearLayoutManager(this)
        binding.recycler.setHasFixedSize(true)
        val params = binding.recycler.layoutParams as FrameLayout.LayoutParams
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.topMargin = dp(196)
        binding.recycler.layoutParams = params
        binding.recycler.setPadding(dp(72), 0, dp(36), dp(78))
    }

    /**
     * Places the grid 316 dp below the top so the hero text stays visible. It also sets the column
     * count and the card size, and adds the spacing decoration once.
     */
    private fun configurePremiumGrid() {
        // Wide screens get more columns
        val spanCount = if (resources.displayMetrics.widthPixels >= 1800) 6 else 4
        binding.recycler.layoutManager = GridLayoutManager(this, spanCount)
        binding.recycler.setHasFixedSize(true)
        if (!contentSpacingAdded) {
            binding.recycler.addItemDecoration(GridSpacingDecoration())
            contentSpacingAdded = true
        }
        val params = binding.recycler.layoutParams as FrameLayout.LayoutParams
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.topMargin = dp(316)
        binding.recycler.layoutParams = params
        binding.recycler.setPadding(dp(38), 0, dp(34), dp(68))
        gridCardWidthPx = dp(122)
        gridCardHeightPx = dp(180)
    }

    // The carousel shares the grid layout
    private fun configureHorizontalCarousel() {
        configurePremiumGrid()
    }

    /**
     * On a full page, the All chip opens a fresh home screen of the same type and closes this one.
     * The home screen already shows everything, so there it scrolls the grid back to the start.
     */
    private fun renderAllContentFromFilter() {
        if (fullPage) {
            val intent = Intent(this, ContentActivity::class.java)
            intent.putExtra("content_type", if (isSeries) "series" else "movies")
            startActivity(intent)
            finish()
        } else {
            binding.recycler.smoothScrollToPosition(0)
        }
    }

    /**
     * Clears the selection and text colour of every chip in the bar, then marks the given chip as
     * selected with the highlight colour, so exactly one chip ends up selected.
     */
    private fun selectFilterChip(selectedChip: View) {
        val childCount = binding.filterBar.childCount
        for (i in 0 until childCount) {
            val child = binding.filterBar.getChildAt(i)
            child.isSelected = false
            if (child is TextView) {
                child.setTextColor(Color.parseColor("#D0FFFFFF"))
            }
        }
        selectedChip.isSelected = true
        if (selectedChip is TextView) {
            selectedChip.setTextColor(Color.parseColor("#FFFF33FF"))
        }
    }

    /**
     * Groups items by category id and makes one section per category, in category order, holding
     * that category's 24 most recent items; empty categories are skipped. Items without a category
     * id fall into a "" group that no category matches. When every category is empty, two generic
     * rows built from all items are returned instead. The result is empty only when no items are
     * passed in.
     */
    internal fun buildSections(items: List<VodItem>, list: List<Category>): List<PremiumContentSection> {
        val byCategory = items.groupBy { it.categoryId ?: "" }
        val sections = list.mapNotNull { category ->
            val categoryId = category.categoryId ?: return@mapNotNull null
            val categoryItems = (byCategory[categoryId] ?: emptyList()).sortedByRecentlyAdded().take(SECTION_LIMIT)
            if (categoryItems.isEmpty()) null
            else PremiumContentSection(cleanSectionTitle(category.categoryName), categoryId, "category-$categoryId", categoryItems)
        }
        if (sections.isNotEmpty()) return sections
        // No category produced a section, so fall back to the generic rows
        return listOf(
            PremiumContentSection(
                if (isSeries) "Recently Added Series" else "Recently Added",
                null,
                if (isSeries) "recently-added-series" else "recently-added",
                items.sortedByRecentlyAdded().take(SECTION_LIMIT)
            ),
            PremiumContentSection(
                if (isSeries) "Trending Series" else "Trending",
                null,
                if (isSeries) "trending-series" else "trending",
                items.sortedByTrending().take(SECTION_LIMIT)
            )
        ).filter { it.items.isNotEmpty() }
    }

    /**
     * A category page keeps only that category's items. A genre page either re-sorts everything,
     * for the recently-added and trending keys, or keeps items whose text matches the genre's
     * keywords. Without either filter, all items are shown in trending order.
     */
    private fun filterForFullPage(items: List<VodItem>, list: List<Category>): List<VodItem> {
        val categoryId = fullCategoryId
        if (categoryId != null) {
            return items.filter { it.categoryId == categoryId }.sortedByTrending()
        }
        val genreKey = fullGenreKey ?: return items.sortedByTrending()
        return when (genreKey) {
            "recently-added", "recently-added-series" -> items.sortedByRecentlyAdded()
            "trending", "trending-series" -> items.sortedByTrending()
            else -> {
                // For the genre key "horror" the keywords are horror, scary and terror, so an item
                // named "Terror Night" matches even without a genre field.
                val spec = fullGenreSpec()
                items.filter { matchesSpec(it, spec, list) }.sortedByTrending()
            }
        }
    }

    /**
     * Looks the genre key up in the spec list for this content type. An unknown key becomes its
     * own keyword with hyphens turned into spaces, so "war-films" searches for "war films".
     */
    private fun fullGenreSpec(): SectionSpec {
        val genreKey = fullGenreKey ?: ""
        return (if (isSeries) seriesSpecs() else vodSpecs()).firstOrNull { it.key == genreKey }
            ?: SectionSpec(fullTitle.ifBlank { sectionFallbackTitle() }, genreKey, listOf(genreKey.replace("-", " ")))
    }

    /**
     * Drops unnamed categories and those that isBlockedName rejects. Duplicates are then removed
     * by id, or by lower-cased name when the id is null, keeping the first.
     */
    internal fun cleanCategories(categories: List<Category>): List<Category> {
        return categories
            .filter { !it.categoryName.isNullOrBlank() }
            .filterNot { isBlockedName(it.categoryName) }
            .distinctBy { it.categoryId ?: it.categoryName?.lowercase(Locale.US) }
    }

    /**
     * Normalises a provider category name for chips and section titles. A fixed uppercase brand
     * tag is removed with or without surrounding pipes, each pipe gets one space on each side,
     * whitespace runs collapse, and spaces and pipes are trimmed from both ends. For example, "
     * FR|Drama  " becomes "FR | Drama". A null or emptied title becomes "Series" or "Movies".
     */
    private fun cleanSectionTitle(rawTitle: String?): String {
        return rawTitle
            ?.replace(Regex("""\|\s*NETFLIX\s*\|""", RegexOption.IGNORE_CASE), " ")
            ?.replace(Regex("""\bNETFLIX\b""", RegexOption.IGNORE_CASE), " ")
            ?.replace(Regex("""\s*\|\s*"""), " | ")
            ?.replace(Regex("""\s+"""), " ")
            ?.trim(' ', '|')
            ?.takeIf { it.isNotBlank() }
            ?: sectionFallbackTitle()
    }

    /**
     * Keeps items that have a name, an id, an image that isUsableImage accepts, a name that
     * isBlockedName allows and a category in the allowed set. An empty allowed set, or an item
     * without a category, lets the item through. Duplicates collapse by type and id, keeping the
     * first.
     */
    internal fun cleanItems(rawItems: List<VodItem>, categories: List<Category>): List<VodItem> {
        val allowedCategoryIds = categories.mapNotNull { it.categoryId }.toSet()

        return rawItems
            .asSequence()
            .filter { item ->
                val name = item.name?.trim().orEmpty()
                val image = preferredImage(item)
                val id = item.contentId()
                val categoryId = item.categoryId

                name.isNotBlank() &&
                        id != null &&
                        isUsableImage(image) &&
                        !isBlockedName(name) &&
                        (allowedCategoryIds.isEmpty() || categoryId == null || allowedCategoryIds.contains(categoryId))
            }
            .distinctBy { item ->
                "${if (isSeries) "series" else "vod"}:${item.contentId() ?: item.name.orEmpty().lowercase(Locale.US)}"
            }
            .toList()
    }

    /**
     * Checks whether any keyword appears as a substring of the item's lower-cased name, genre and
     * category name. Short keywords match inside longer words: "ar" matches any text containing
     * those two letters.
     */
    private fun matchesSpec(item: VodItem, spec: SectionSpec, categories: List<Category>): Boolean {
        val categoryName = categories.firstOrNull { it.categoryId == item.categoryId }?.categoryName.orEmpty()
        val blob = "${item.name.orEmpty()} ${item.genre.orEmpty()} $categoryName".lowercase(Locale.US)
        return spec.keywords.any { blob.contains(it.lowercase(Locale.US)) }
    }

    private fun bestCategoryId(spec: SectionSpec, categories: List<Category>): String? {
        return categories.firstOrNull { category ->
            val name = category.categoryName.orEmpty().lowercase(Locale.US)
            spec.keywords.any { keyword ->
                name.contains(keyword.lowercase(Locale.US))
            }
        }?.categoryId
    }

    private fun matchingCategoryIds(spec: SectionSpec, categories: List<Category>): List<String> {
        if (spec.key.contains("recently-added") || spec.key.contains("trending")) return emptyList()

        return categories
            .filter { category ->
                val name = category.categoryName.orEmpty().lowercase(Locale.US)
                val match = spec.keywords.any { keyword ->
                    name.contains(keyword.lowercase(Locale.US))
                }
                match && category.categoryId != null
            }
            .mapNotNull { it.categoryId }
    }

    /**
     * Opens a new full-page instance of this activity for the same content type. A null title,
     * category or genre is stored as a null extra, and onCreate reads it back as null.
     */
    internal fun openGenrePage(title: String?, categoryId: String?, genreKey: String?) {
        val intent = Intent(this, ContentActivity::class.java).apply {
            putExtra("content_type", if (isSeries) "series" else "movies")
            putExtra("full_page", true)
            putExtra("genre_title", title)
            putExtra("category_id", categoryId)
            putExtra("genre_key", genreKey)
        }
        startActivity(intent)
    }

    /**
     * In favourites mode, the item's own favourite key decides between series and movie details,
     * because the screen has no single content type.
     */
    internal fun openItem(item: VodItem) {
        if (favoriteMode) {
            openFavoriteItem(item)
            return
        }
        if (isSeries) openSeries(item) else openMovie(item)
    }

    /**
     * Items without a key, or with a vod: key, open as movies.
     */
    private fun openFavoriteItem(item: VodItem) {
        val key = favoriteItemKey(item)
        if (key?.startsWith("series:") == true) {
            openSeries(item)
        } else {
            openMovie(item)
        }
    }

    /**
     * Warms Glide's disk cache with the first 18 usable poster URLs. Items without a usable image
     * are skipped and do not count toward the 18.
     */
    private fun preloadPosters(items: List<VodItem>) {
        items
            .asSequence()
            .mapNotNull { item -> cleanImageUrl(preferredImage(item)) }
            .take(PRELOAD_POSTERS)
            .forEach { url ->
                Glide.with(this)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .preload()
            }
    }

    /**
     * Preloads with the same request options loadHero uses, blur included, so a later load of that
     * URL with the same flag can come from Glide's caches.
     */
    private fun preloadHeroImage(url: String?, isBlurredFallback: Boolean = false) {
        val cleanUrl = cleanImageUrl(url) ?: return

        Glide.with(this)
            .load(cleanUrl)
            .apply(heroRequestOptions(isBlurredFallback))
            .preload()
    }

    /**
     * Takes up to 4 items whose hero image is neither cached nor already requested. It marks them
     * as requested before launching, so another call or showHero does not start them again, then
     * passes them to preloadHeroBackdrops inside lifecycleScope.
     */
    private fun preloadHeroBackdrops(items: List<VodItem>) {
        val missing = items
            .asSequence()
            .mapNotNull { item -> heroKey(item)?.let { it to item } }
            .filter { (key, _) -> key !in heroCache && key !in heroDetailRequested }
            .take(PRELOAD_HERO_BACKDROPS)
            .toList()

        if (missing.isEmpty()) return
        missing.forEach { (key, _) -> heroDetailRequested.add(key) }

        lifecycleScope.launch {
            preloadHeroBackdrops(missing)
        }
    }

    /**
     * Makes the item the hero. The text updates at once from cached metadata or from the item
     * itself, the poster is preloaded blurred as a fallback, and any cached image is shown
     * straight away. Metadata is fetched at most once per key, and items without an id are
     * ignored.
     */
    internal fun showHero(item: VodItem) {
        val cacheKey = heroKey(item) ?: return
        currentHeroItem = item
        updateHeroCopy(item, heroDetailCache[cacheKey])
        activeHeroKey = cacheKey

        val posterUrl = cleanImageUrl(preferredImage(item))
        preloadHeroImage(posterUrl, isBlurredFallback = true)

        if (heroCache.containsKey(cacheKey)) {
            // A key cached as null falls back to the current poster URL. Blur applies only when
            // the cached choice was a fallback and an image URL exists.
            val cachedBackdrop = heroCache[cacheKey] ?: posterUrl
            loadHero(
                cachedBackdrop,
                blur = heroCacheIsFallback[cacheKey] == true && cachedBackdrop != null,
            )
        }
        if (cacheKey in heroDetailRequested) return
        heroDetailRequested.add(cacheKey)

        // Only the first request for a key reaches this fetch. loadHeroMetadata runs on IO, and
        // applyHeroMetadata then runs back on the main thread.
        lifecycleScope.launch {
            val details = withContext(Dispatchers.IO) { loadHeroMetadata(item) }
            applyHeroMetadata(cacheKey, item, details)
        }
    }

    /**
     * Caches the result, then picks the backdrop, or the poster when there is none, which is
     * marked for blurring. The choice is preloaded, and the hero is redrawn only while this key is
     * still active, so a late fetch for a card that has lost focus does not replace the current
     * hero.
     */
    internal fun applyHeroMetadata(cacheKey: String, item: VodItem, details: HeroMetadata?) {
        heroDetailCache[cacheKey] = details
        val backdrop = cleanImageUrl(details?.backdrop)
        val fallback = cleanImageUrl(preferredImage(item))
        val isBlurredFallback = backdrop == null
        val selected = backdrop ?: fallback
        heroCache[cacheKey] = selected
        heroCacheIsFallback[cacheKey] = isBlurredFallback
        preloadHeroImage(selected, isBlurredFallback = isBlurredFallback && selected != null)

        if (activeHeroKey == cacheKey) {
            updateHeroCopy(item, details)
            loadHero(selected, blur = isBlurredFallback && selected != null)
        }
    }

    /**
     * Builds the hero title, metadata line and description, preferring fetched metadata over the
     * list fields. A null item restores the generic text.
     */
    private fun updateHeroCopy(item: VodItem?, metadata: HeroMetadata?) {
        if (item == null) {
            binding.title.text = if (isSeries) "Series" else "Movies (VOD)"
            binding.heroMeta.text = ""
            binding.description.text = if (isSeries) {
                "Discover the best series across all genres."
            } else {
                "Discover the best movies across all genres."
            }
            return
        }

        // A trailing year is removed, so "Title (1995)" becomes "Title".
        val title = (
            metadata?.title?.trim()?.takeIf { it.isNotBlank() }
                ?: item.name?.trim()?.takeIf { it.isNotBlank() }
                ?: if (isSeries) "Series" else "Movies (VOD)"
            ).withoutTrailingYear()
        val typeLabel = if (isSeries) "Series" else "Movie"
        // Only the first of several comma-separated genres is shown: "Drama, Crime" gives "Drama".
        val genre = (metadata?.genre ?: item.genre)
            ?.split(",")
            ?.firstOrNull()
            ?.trim()
            ?.takeIf { it.isNotBlank() }
        val duration = metadata?.duration?.toHeroDurationLabel() ?: item.heroDuration()
        // A rating of "0" or "0.0" counts as missing, so the star part is left out instead of
        // showing zero.
        val rating = metadata?.rating?.trim()?.takeIf { it.isNotBlank() && it != "0" && it != "0.0" }
            ?: item.rating?.trim()?.takeIf { it.isNotBlank() && it != "0" && it != "0.0" }
        val releaseDate = metadata?.releaseDate?.takeIf { it.isNotBlank() }
            ?: item.releaseDate?.takeIf { it.isNotBlank() }
            ?: item.releaseDateAlt?.takeIf { it.isNotBlank() }
        // The year comes from the item, or from the first four characters of the release date. It
        // is shown only when there is no release date.
        val year = item.year?.takeIf { it.isNotBlank() } ?: releaseDate?.take(4)

        // Null parts are dropped and the rest are joined with a spaced bullet, in this order, for
        // example: Movie, Drama, 1h 45m, 2021-05-03, ★ 7.5.
        val meta = listOfNotNull(typeLabel, genre, duration, releaseDate ?: year, rating?.let { "★ $it" })
            .joinToString("  •  ")
        val plot = metadata?.plot?.trim()?.takeIf { it.isNotBlank() }
            ?: item.plot?.trim()?.takeIf { it.isNotBlank() }
            ?: if (isSeries) {
                "Discover the best series across all genres."
            } else {
                "Discover the best movies across all genres."
            }

        // Nothing changed: skip the fade.
        if (binding.title.text.toString() == title &&
            binding.heroMeta.text.toString() == meta &&
            binding.description.text.toString() == plot
        ) {
            return
        }

        // When the text changes, it dips to 72 percent opacity and fades back to full over 220 ms.
        // Cancelling first keeps an earlier fade from running against this one.
        listOf(binding.title, binding.heroMeta, binding.description).forEach {
            it.animate().cancel()
            it.alpha = 0.72f
        }
        binding.title.text = title
        binding.heroMeta.text = premiumHeroMeta(meta)
        binding.description.text = plot
        listOf(binding.title, binding.heroMeta, binding.description).forEach {
            it.animate().alpha(1f).setDuration(220).setInterpolator(focusInterpolator).start()
        }
    }

    /**
     * Colours everything from the star to the end of the line, which is the rating part, because
     * updateHeroCopy always places the rating last.
     */
    private fun premiumHeroMeta(meta: String): CharSequence {
        if (!meta.contains("★")) return meta
        return SpannableString(meta).apply {
            val star = meta.indexOf("★")
            setSpan(
                ForegroundColorSpan(Color.parseColor("#FFFF33FF")),
                star,
                meta.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Calls the series or VOD info endpoint for the item and maps the parsed info into
     * HeroMetadata. Series use contentId and VOD uses streamId. A missing id, a missing info block
     * or any thrown error gives null.
     */
    internal suspend fun fetchHeroMetadata(item: VodItem): HeroMetadata? =
        runCatching {
            if (isSeries) {
                val id = item.contentId() ?: return@runCatching null
                val info = ApiResponseParser.seriesInfo(proxyApi.getSeriesInfoRaw(series_id = id)).info
                    ?: return@runCatching null
                HeroMetadata(
                    title = info.name,
                    genre = info.genre,
                    duration = info.duration,
                    releaseDate = info.releaseDate ?: info.releaseDateAlt,
                    rating = info.rating,
                    plot = info.plot,
                    backdrop = cleanImageUrl(seriesBackdrop(info))
                )
            } else {
                val id = item.streamId ?: return@runCatching null
                val info = ApiResponseParser.vodInfo(proxyApi.getVodInfoRaw(vod_id = id)).info
                    ?: return@runCatching null
                HeroMetadata(
                    title = info.name ?: info.originalName,
                    genre = info.genre,
                    duration = info.duration,
                    releaseDate = info.releaseDate ?: info.releaseDateAlt,
                    rating = info.rating,
                    plot = info.plot ?: info.description,
                    backdrop = cleanImageUrl(detailBackdrop(info))
                )
            }
        }.getOrNull()

    /**
     * Turns episodeRunTime minutes into a label: 135 gives "2h 15m", 65 gives "1h 05m" and 45
     * gives "45m". Blank, non-numeric, zero or negative values give null.
     */
    private fun VodItem.heroDuration(): String? {
        val minutes = episodeRunTime
            ?.trim()
            ?.toIntOrNull()
            ?.takeIf { it > 0 }
            ?: return null
        val hours = minutes / 60
        val remainder = minutes % 60
        return if (hours > 0) "${hours}h ${remainder.toString().padStart(2, '0')}m" else "${remainder}m"
    }

    // Accepts plain minutes or a colon-separated "h:mm" value.
    private fun String.toHeroDurationLabel(): String? {
        // Blank input gives null. A whole number of minutes such as "90" gives "1h 30m", and zero
        // or less gives null.
        val raw = trim().takeIf { it.isNotBlank() } ?: return null
        raw.toIntOrNull()?.let { minutes ->
            if (minutes <= 0) return null
            val hours = minutes / 60
            val remainder = minutes % 60
            return if (hours > 0) "${hours}h ${remainder.toString().padStart(2, '0')}m" else "${remainder}m"
        }
        // Text without a colon that is not a plain number, such as "90 min", is returned
        // unchanged.
        if (!raw.contains(":")) return raw
        // The first two numeric parts are read as hours and minutes, so "01:30:00" gives 90
        // minutes, shown as "1h 30m". A value that adds up to zero minutes is returned unchanged.
        val parts = raw.split(":").mapNotNull { it.toIntOrNull() }
        if (parts.size >= 2) {
            val totalMinutes = (parts[0] * 60) + parts[1]
            if (totalMinutes > 0) {
                val hours = totalMinutes / 60
                val minutes = totalMinutes % 60
                return if (hours > 0) "${hours}h ${minutes.toString().padStart(2, '0')}m" else "${minutes}m"
            }
        }
        return raw
    }

    /**
     * Builds centre-cropped, fully disk-cached requests that show the type's background drawable
     * on error; blur adds CinematicBlurTransformation. preloadHeroImage and loadHero share these
     * options, so their cache entries match.
     */
    private fun heroRequestOptions(blur: Boolean = false): RequestOptions {
        val errorImage = if (isSeries) R.drawable.series_bg else R.drawable.movies_bg
        var options = RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(errorImage)
        if (blur) {
            options = options.transform(CinematicBlurTransformation())
        }
        return options
    }

    /**
     * Loads a URL into the hero through HeroLoadTarget, or the type's background drawable when the
     * URL is null or unusable. The request key combines the image with the blur flag, so one URL
     * with blur false and blur true makes two separate requests. A repeat of the active key
     * returns before any work, and blur is dropped for the drawable fallback.
     */
    private fun loadHero(url: String?, blur: Boolean = false) {
        val fallback = if (isSeries) R.drawable.series_bg else R.drawable.movies_bg
        val imageUrl = cleanImageUrl(url)
        val key = (imageUrl ?: "fallback:$fallback") + "|blur:$blur"
        if (key == activeHeroImageKey) return
        activeHeroImageKey = key
        // A newer load invalidates the results of older ones.
        val token = ++heroLoadToken
        // Any animation still running on the second hero layer is stopped before the new request
        // starts.
        binding.heroBgNext.animate().cancel()
        preloadHeroImage(imageUrl, blur)
        Glide.with(this)
            .load(imageUrl ?: fallback)
            .apply(heroRequestOptions(blur && imageUrl != null))
            .into(HeroLoadTarget(token, this))
    }

    /**
     * Passes the cleaned extension, the title, the plot and the poster to the details screen, with
     * a fixed app title used when the name is null. Items without a streamId open nothing.
     */
    private fun openMovie(item: VodItem) {
        item.streamId?.let { id ->
            val posterUrl = cleanImageUrl(preferredImage(item))
            startActivity(Intent(this, DetailsActivity::class.java).apply {
                putExtra("type", "movie")
                putExtra("stream_id", id)
                putExtra("ext", cleanExtension(item.ext))
                putExtra("title", item.name ?: "FENNERIO+")
                putExtra("plot", item.plot.orEmpty())
                putExtra("image", posterUrl.orEmpty())
            })
        }
    }

    /**
     * Prefers seriesId over streamId as the series id. With neither, nothing opens.
     */
    private fun openSeries(item: VodItem) {
        (item.seriesId ?: item.streamId)?.let { id ->
            val posterUrl = cleanImageUrl(preferredImage(item))
            startActivity(Intent(this, DetailsActivity::class.java).apply {
                putExtra("type", "series")
                putExtra("series_id", id)
                putExtra("title", item.name ?: "FENNERIO+")
                putExtra("plot", item.plot.orEmpty())
                putExtra("image", posterUrl.orEmpty())
            })
        }
    }

    /**
     * Lower-cases and trims the value and drops a leading dot. Anything other than 2 to 5
     * lowercase letters or digits becomes mp4: ".MKV" gives "mkv", "m3u8" stays, and null or ""
     * gives "mp4".
     */
    private fun cleanExtension(value: String?): String {
        val ext = value?.trim()?.lowercase(Locale.US)?.removePrefix(".").orEmpty()
        return ext.takeIf { it.matches(Regex("[a-z0-9]{2,5}")) } ?: "mp4"
    }

    /**
     * Tries poster, then cover, then streamIcon. Only null skips a field, so a blank poster is
     * returned even when cover is set, and cleanImageUrl then rejects it.
     */
    private fun preferredImage(item: VodItem): String? {
        return item.poster ?: item.cover ?: item.streamIcon
    }

    /**
     * A seriesId always gives a series key. Otherwise the streamId counts as a series only when it
     * is in favoriteSeriesIds: with 9 in that set, streamId 9 gives "series:9", and "vod:9"
     * otherwise. No streamId gives null.
     */
    fun favoriteItemKey(item: VodItem): String? {
        item.seriesId?.let { return "series:$it" }
        val streamId = item.streamId ?: return null
        return (if (favoriteSeriesIds.contains(streamId)) "series:" else "vod:") + streamId
    }

    /**
     * Returns the trimmed URL when isUsableImage accepts it, and null otherwise.
     */
    private fun cleanImageUrl(value: String?): String? {
        val clean = value?.trim().orEmpty()
        if (clean.isBlank()) return null
        val lower = clean.lowercase(Locale.US)
        if (lower == "undefined" || lower == "n/a" || lower == "null") return null
        if (!isUsableImage(clean)) return null
        return clean
    }

    /**
     * Accepts only http or https URLs. A URL containing placeholder, no_image, default or adult
     * anywhere, host and path included, is rejected, as are the literal texts undefined, n/a and
     * null.
     */
    private fun isUsableImage(value: String?): Boolean {
        val clean = value?.trim().orEmpty()
        if (clean.isBlank()) return false
        val lower = clean.lowercase(Locale.US)
        if (lower == "undefined" || lower == "n/a" || lower == "null") return false
        if (listOf("placeholder", "no_image", "default", "adult").any { lower.contains(it) }) return false
        return lower.startsWith("http://") || lower.startsWith("https://")
    }
    private fun isBlockedName(value: String?): Boolean {
        // The text is lower-cased before matching, and a null name counts as empty, so it is not
        // blocked.
        val lower = value.orEmpty().lowercase(Locale.US)
        // Whole words only, so "Latest" or "Industrial" is not blocked by "test" or "trial".
        return listOf("adult", "xxx", "porn", "test", "trial", "sample", "backup").any { Regex("\\b$it\\b").containsMatchIn(lower) }
    }

    /**
     * Removes a parenthesised year from 1900 to 2099, with its surrounding spaces, only at the
     * very end of the text.
     */
    private fun String.withoutTrailingYear(): String = replace(Regex("""\s*\((19|20)\d{2}\)\s*$"""), "").trim()
    /**
     * Prefixes the content id with the screen type, giving "series:42" on a series screen. This
     * key indexes every hero cache and the request set.
     */
    private fun heroKey(item: VodItem): String? {
        val id = item.contentId() ?: return null
        val prefix = if (isSeries) "series" else "vod"
        return "$prefix:$id"
    }

    /**
     * Series screens prefer seriesId; movie screens use streamId only.
     */
    private fun VodItem.contentId(): Int? = if (isSeries) (seriesId ?: streamId) else streamId
    private fun detailBackdrop(info: DetailInfo): String? = firstBackdropUrl(info.backdropPath, info.backdrop)
    private fun seriesBackdrop(info: SeriesItem): String? = firstBackdropUrl(info.backdropPath, info.backdrop)

    /**
     * Returns the first argument that yields a non-blank image URL, checking backdropPath before
     * backdrop.
     */
    private fun firstBackdropUrl(vararg values: JsonElement?): String? {
        return values.firstNotNullOfOrNull { jsonImageUrl(it)?.takeIf { url -> url.isNotBlank() } }
    }

    /**
     * Searches arrays recursively for the first usable entry. A string starting with http is used
     * as it is, and one starting with "/" is treated as an image path and given a fixed image-host
     * prefix. Any other value, including numbers and objects, gives null.
     */
    private fun jsonImageUrl(value: JsonElement?): String? {
        if (value == null || value.isJsonNull) return null
        if (value.isJsonArray) {
            return value.asJsonArray.mapNotNull { jsonImageUrl(it) }.firstOrNull { it.isNotBlank() }
        }
        if (value.isJsonPrimitive && value.asJsonPrimitive.isString) {
            val text = value.asString.trim()
            if (text.isBlank()) return null
            if (text.startsWith("http", ignoreCase = true)) return text
            if (text.startsWith("/")) return "https://image.tmdb.org/t/p/w1280$text"
        }
        return null
    }
    /**
     * Orders by year, newest first, then puts items with a poster or cover ahead, then higher
     * stream ids, then higher content ids. Within a year, higher ids therefore come first.
     */
    fun List<VodItem>.sortedByRecentlyAdded(): List<VodItem> =
        sortedWith(
            compareByDescending<VodItem> { it.sortYear() }
                .thenByDescending { !it.poster.isNullOrBlank() || !it.cover.isNullOrBlank() }
                .thenByDescending { it.streamId ?: 0 }
                .thenByDescending { it.contentId() ?: 0 },
        )

    /**
     * Orders by year, newest first, then items with a poster, then items with a cover, then by
     * name from A to Z. No popularity or view data is involved.
     */
    fun List<VodItem>.sortedByTrending(): List<VodItem> =
        sortedWith(
            compareByDescending<VodItem> { it.sortYear() }
                .thenByDescending { !it.poster.isNullOrBlank() }
                .thenByDescending { !it.cover.isNullOrBlank() }
                .thenBy { it.name.orEmpty().lowercase(Locale.US) },
        )

    /**
     * Takes the year from releaseDate, then releaseDateAlt, then year, then a 1900 to 2099 year
     * inside the name; items with none get 0 and sort last. For example, releaseDate "2021-05-03"
     * gives 2021, and the name "Film 1999" gives 1999.
     */
    private fun VodItem.sortYear(): Int {
        val dateYear = releaseDate?.take(4)?.toIntOrNull() ?: releaseDateAlt?.take(4)?.toIntOrNull() ?: year?.toIntOrNull()
        if (dateYear != null) return dateYear
        return Regex("""\b(19|20)\d{2}\b""").find(name.orEmpty())?.value?.toIntOrNull() ?: 0
    }

    /**
     * Genre keywords for filtering full pages, with keys matching the movie filter chips. Keywords
     * match as substrings, so an action page also takes items that mention adventure.
     */
    private fun vodSpecs(): List<SectionSpec> = listOf(
        SectionSpec("Trending", "trending", listOf("trending", "popular", "top", "featured")),
        SectionSpec("Recently Added", "recently-added", listOf("recent", "new", "latest", "2025", "2024")),
        SectionSpec("Action", "action", listOf("action", "adventure")),
        SectionSpec("Adventure", "adventure", listOf("adventure")),
        SectionSpec("Comedy", "comedy", listOf("comedy", "comedie", "funny")),
        SectionSpec("Drama", "drama", listOf("drama")),
        SectionSpec("Horror", "horror", listOf("horror", "scary", "terror")),
        SectionSpec("Thriller", "thriller", listOf("thriller", "suspense")),
        SectionSpec("Sci-Fi", "sci-fi", listOf("sci-fi", "scifi", "science fiction", "fantasy")),
        SectionSpec("Romance", "romance", listOf("romance", "romantic", "love")),
        SectionSpec("Animation", "animation", listOf("animation", "anime", "cartoon")),
        SectionSpec("Kids", "kids", listOf("kids", "children", "family")),
        SectionSpec("Documentary", "documentary", listOf("documentary", "docu")),
        SectionSpec("Crime", "crime", listOf("crime", "police", "mafia")),
    )

    /**
     * Series counterparts; keys ending in -series match the series filter chips.
     */
    private fun seriesSpecs(): List<SectionSpec> = listOf(
        SectionSpec("Trending Series", "trending-series", listOf("trending", "popular", "top", "featured")),
        SectionSpec("Recently Added Series", "recently-added-series", listOf("recent", "new", "latest", "2025", "2024")),
        SectionSpec("Action Series", "action-series", listOf("action", "adventure")),
        SectionSpec("Adventure Series", "adventure-series", listOf("adventure")),
        SectionSpec("Animation Series", "animation-series", listOf("animation", "anime", "cartoon")),
        SectionSpec("Drama Series", "drama-series", listOf("drama")),
        SectionSpec("Comedy Series", "comedy-series", listOf("comedy", "comedie", "funny")),
        SectionSpec("Horror Series", "horror-series", listOf("horror", "scary", "terror")),
        SectionSpec("Romance Series", "romance-series", listOf("romance", "romantic", "love")),
        SectionSpec("Sci-Fi Series", "sci-fi-series", listOf("sci-fi", "scifi", "science fiction", "fantasy")),
        SectionSpec("Thriller Series", "thriller-series", listOf("thriller", "suspense")),
        SectionSpec("Crime Series", "crime-series", listOf("crime", "police", "mafia")),
        SectionSpec("Turkish Series", "turkish-series", listOf("turkish", "turkey", "turk", "turki")),
        SectionSpec("Arabic Series", "arabic-series", listOf("arabic", "arab", "ar", "ramadan")),
        SectionSpec("French Series", "french-series", listOf("french", "france", "fr")),
        SectionSpec("Kids Series", "kids-series", listOf("kids", "children", "family", "animation")),
    )
    /**
     * Generic title used wherever a page or category title is missing.
     */
    private fun sectionFallbackTitle(): String = if (isSeries) "Series" else "Movies"

    /**
     * Always hides the empty-state text and shows a toast only for a non-blank message. The toast
     * title comes from the first word that matches, so "No content in this genre" is titled No
     * Categories because genre is checked before content. Only network messages use the error
     * style.
     */
    private fun showMessage(message: String) {
        binding.emptyText.visibility = View.GONE
        if (message.isBlank()) return
        val title = when {
            message.contains("network", true) -> "Network Error"
            message.contains("genre", true) -> "No Categories"
            message.contains("content", true) -> "No Content"
            else -> sectionFallbackTitle()
        }
        FigmaStatusToast.show(
            this,
            title,
            message,
            if (title == "Network Error") FigmaStatusToast.Type.Error else FigmaStatusToast.Type.Warning,
        )
    }

    /**
     * Walks the whole cause chain, so an UnknownHostException wrapped in any number of other
     * exceptions still counts.
     */
    private fun isDnsError(throwable: Throwable?): Boolean {
        var current: Throwable? = throwable
        while (current != null) {
            if (current is UnknownHostException) return true
            current = current.cause
        }
        return false
    }

    /**
     * A missing file, an unreadable file or JSON that Gson cannot parse gives null, which
     * loadPremiumContent treats as having no cache.
     */
    internal fun readCachedContent(): CachedContent? {
        val file = contentCacheFile()
        if (!file.exists()) return null
        return runCatching {
            gson.fromJson<CachedContent>(file.readText(), object : TypeToken<CachedContent>() {}.type)
        }.getOrNull()
    }

    /**
     * Stamps the current time for isFreshCache, keeps at most 7000 items and creates the cache
     * directory when needed. Any error while writing is ignored.
     */
    internal fun writeCachedContent(categories: List<Category>, items: List<VodItem>) {
        runCatching {
            val file = contentCacheFile()
            file.parentFile?.mkdirs()
            file.writeText(gson.toJson(CachedContent(System.currentTimeMillis(), categories, items.take(MAX_CACHE_ITEMS))))
        }
    }

    // Cached content stays fresh for six hours.
    private fun isFreshCache(cache: CachedContent): Boolean {
        // A savedAt in the future also counts as fresh, because the difference is then negative.
        return System.currentTimeMillis() - cache.savedAt < CACHE_TTL_MS
    }

    /**
     * Each screen has its own file, named by content type plus home, category, genre or all. A
     * series full page for category 12 uses content_cache/v12_series_category_12.json inside
     * cacheDir.
     */
    private fun contentCacheFile(): File {
        val type = if (isSeries) "series" else "vod"
        val key = when {
            !fullPage -> "home"
            !fullCategoryId.isNullOrBlank() -> "category_$fullCategoryId"
            !fullGenreKey.isNullOrBlank() -> "genre_$fullGenreKey"
            else -> "all"
        }
        return File(cacheDir, "content_cache/v12_${type}_$key.json")
    }

    private fun slug(value: String?): String? {
        return value?.lowercase(Locale.US)?.replace(Regex("[^a-z0-9]+"), "-")?.trim('-')?.takeIf { it.isNotBlank() }
    }

    /**
     * Converts density-independent pixels to pixels and drops the fraction: at density 1.5, dp(7)
     * is 10.5 and becomes 10.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    private inner class CarouselSpacingDecoration : RecyclerView.ItemDecoration() {
        private val horizontal = dp(26)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) return
            if (position > 0) outRect.left = horizontal
            outRect.right = horizontal
        }
    }

    /**
     * Title, genre key and substring keywords, which matchesSpec compares in lower case.
     */
    private data class SectionSpec(val title: String, val key: String, val keywords: List<String>)
    /**
     * A chip with neither a category id nor a genre key is an All chip.
     */
    private data class FilterChipSpec(val title: String, val categoryId: String? = null, val genreKey: String? = null)

    /**
     * Shape of the content cache file as Gson writes it; savedAt is in epoch milliseconds.
     */
    data class CachedContent(
        val savedAt: Long,
        val categories: List<Category>,
        val items: List<VodItem>
    )

    /**
     * Detail fields for the hero, all optional. updateHeroCopy falls back to the list item for
     * each one that is null or blank, and backdrop is already cleaned.
     */
    data class HeroMetadata(
        val title: String?,
        val genre: String?,
        val duration: String?,
        val releaseDate: String?,
        val rating: String?,
        val plot: String?,
        val backdrop: String?
    )

    private companion object {
        const val TAG = "ContentActivity"
        const val CACHE_VERSION = 12
        /**
         * 6 × 60 × 60 × 1000 = 21,600,000 ms.
         */
        const val CACHE_TTL_MS = 6 * 60 * 60 * 1000L
        /**
         * Per-category cap on the home screen, applied after each category request.
         */
        const val HOME_CATEGORY_ITEMS = 80
        const val MAX_HOME_CATEGORY_FETCHES = 18
        const val MAX_HOME_ITEMS = 1_200
        const val HOME_INITIAL_ITEMS = 1_200
        const val MAX_GENRE_CATEGORY_FETCHES = 8
        const val MAX_FULL_PAGE_ITEMS = 5_000
        const val MAX_FULL_PAGE_CATEGORY_FETCHES = 36
        const val FULL_PAGE_CATEGORY_ITEMS = 180
        /**
         * Upper bound on the items written to a cache file.
         */
        const val MAX_CACHE_ITEMS = 7_000
        const val PRELOAD_POSTERS = 18
        const val PRELOAD_HERO_BACKDROPS = 4
        const val HERO_FADE_MS = 520L
        const val HERO_BG_ALPHA = 0.58f
        /**
         * Upper bound on the items in each section built by buildSections.
         */
        const val SECTION_LIMIT  = 24
        /**
         * Rows per listing page. loadItemsFromApiForType also treats a shorter page as the last
         * one.
         */
        const val MEDIA_PAGE_LIMIT = 40
    }
}
