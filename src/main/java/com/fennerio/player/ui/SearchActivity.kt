/*
 * Builds an in-memory library of movies and series once per screen, then ranks it against the
 * search text after each debounced keystroke or editor action. loadLibrary fills library in a
 * coroutine; until it returns, library is empty and every query ranks nothing, so the current text
 * is ranked again when it arrives. Results fill a five-column grid through VodAdapter, while
 * trending titles and recent searches appear as rows of tappable chips. Recent searches live as a
 * JSON list in shared preferences, and every opened item leaves through openItem.
 */
package com.fennerio.player.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doOnTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.fennerio.player.R
import com.fennerio.player.databinding.ActivitySearchBinding
import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem
import com.google.gson.Gson
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Searches movies and series together: the library comes from the content caches, else from its
 * own cache of a fresh fetch from the content proxy.
 */
class SearchActivity : AppCompatActivity() {
    /**
     * What writeSearchCache stores; savedAt is epoch milliseconds at writing.
     */
    data class CachedSearchLibrary(
        val savedAt: Long,
        val categories: List<Category>,
        val items: List<VodItem>
    )

    // The shape of the content cache files that ContentActivity and CacheRefreshActivity write.
    data class CachedContent(
        val savedAt: Long,
        val categories: List<Category>,
        val items: List<VodItem>
    )

    /**
     * One Gson serves every cache file and the recent-search list.
     */
    private val gson = Gson()
    private lateinit var binding: ActivitySearchBinding
    private val results = VodAdapter(click = ::openItem)
    /**
     * Empty until loadLibrary returns, so ranking and trending find nothing before then.
     */
    private var library = CachedSearchLibrary(0L, emptyList(), emptyList())
    private var queryJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableImmersiveFullscreen(this)
        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Five posters per row.
        binding.resultsRecycler.layoutManager = GridLayoutManager(this, 5)
        binding.resultsRecycler.adapter = results
        binding.emptyText.visibility = View.GONE
        binding.backButton.setOnClickListener { finish() }
        // Each keystroke restarts the debounce, so only the last text is ranked.
        binding.searchInput.doOnTextChanged { text, _, _, _ ->
            queryJob?.cancel()
            queryJob = lifecycleScope.launch { QueryDebouncer(this@SearchActivity, text).run() }
        }
        // The editor action ranks at once and saves the text as a recent search; returning true
        // consumes the action.
        binding.searchInput.setOnEditorActionListener { view, _, _ ->
            applyQuery(view.text.toString(), true)
            true
        }
        renderRecent()

        // Trending and the current text are redrawn once the library is in, since any typing
        // before then ranked an empty library.
        lifecycleScope.launch {
            library = loadLibrary()
            if (library.items.isEmpty()) {
                FigmaStatusToast.show(this@SearchActivity, "Search", "Library unavailable.", FigmaStatusToast.Type.Error)
            }
            renderTrending()
            applyQuery(binding.searchInput.text.toString(), false)
        }
        binding.searchInput.requestFocus()
    }

    private suspend fun loadLibrary(): CachedSearchLibrary {
        // The first loader's items are used when not empty, else SearchCacheReader's result; a
        // library with no items falls through to a fresh fetch.
        withContext(Dispatchers.IO) {
            CachedLibraryLoader(this@SearchActivity).run().takeIf { it.items.isNotEmpty() }
                ?: SearchCacheReader(this@SearchActivity).run()
        }?.takeIf { it.items.isNotEmpty() }?.let { return it }
        val fresh = FreshItemsLoader(this).run()
        val categories = withContext(Dispatchers.IO) { CategoriesLoader(this@SearchActivity).run() }
        // An empty fetch is not written, so the next open tries again; the returned empty library
        // makes onCreate show the toast.
        if (fresh.isNotEmpty()) withContext(Dispatchers.IO) { SearchCacheWriter(this@SearchActivity, categories, fresh).run() }
        return CachedSearchLibrary(System.currentTimeMillis(), categories, fresh)
    }

    /**
     * A missing file or bad JSON gives an empty list rather than an error.
     */
    fun loadCached(type: String): List<VodItem> = runCatching {
        gson.fromJson<CachedContent>(contentCacheFile(type).readText(), LoadCachedTypeToken().type).items
    }.getOrNull().orEmpty()

    /**
     * Categories of "vod" then "series" are joined; a type whose file fails adds none.
     */
    fun loadCachedCategories(): List<Category> = listOf("vod", "series").flatMap { type ->
        runCatching {
            gson.fromJson<CachedContent>(contentCacheFile(type).readText(), LoadCachedCategoriesTypeToken().type).categories
        }.getOrNull().orEmpty()
    }

    /**
     * coroutineScope returns only after every child started in it has finished, and a failing
     * child fails the call.
     */
    suspend fun loadFreshSearchItems(): List<VodItem> = coroutineScope { fetchVodAndSeriesItems() }

    /**
     * Null on a missing or unreadable file.
     */
    fun readSearchCache(): CachedSearchLibrary? = runCatching {
        gson.fromJson<CachedSearchLibrary>(searchCacheFile().readText(), SearchCachedLibraryType().type)
    }.getOrNull()

    /**
     * Creates the content_cache folder if needed; any failure is dropped, leaving no cache.
     */
    fun writeSearchCache(categories: List<Category>, fresh: List<VodItem>) {
        runCatching {
            searchCacheFile().apply {
                parentFile?.mkdirs()
                writeText(gson.toJson(CachedSearchLibrary(System.currentTimeMillis(), categories, fresh)))
            }
        }
    }

    // The home caches written by CacheRefreshActivity and ContentActivity.
    private fun contentCacheFile(type: String) = File(cacheDir, "content_cache/v12_${type}_home.json")

    // Kept beside the content caches, so a cache refresh clears it too.
    private fun searchCacheFile() = File(cacheDir, "content_cache/v12_search_library.json")

    /**
     * Ranks the library against the query: a name that starts with it, then one that contains it,
     * then a genre, year or category name that contains it. saveToRecent saves the query as a recent
     * search.
     */
    fun applyQuery(query: String, saveToRecent: Boolean) {
        val text = query.trim()
        if (saveToRecent && text.isNotEmpty()) saveRecent(text)
        val q = text.lowercase(Locale.US)
        // An empty or whitespace query clears the grid and hides the no-results text.
        if (q.isEmpty()) {
            results.submit(emptyList())
            binding.emptyText.visibility = View.GONE
            return
        }
        // With duplicate category ids the last name wins.
        val categoryNames = library.categories.associate { it.categoryId to it.categoryName }
        // Items scoring 0 are dropped; at most MAX_RESULTS (200) of the sorted rest are shown.
        val ranked = searchableItems()
            .map { item -> score(item, q, categoryNames[item.categoryId]) to item }
            .filter { it.first > 0 }
            .sortedWith(
                ApplyQueryThenByNameLength(
                    ApplyQueryThenByYearDescending(ApplyQueryThenByAddedDescending(ApplyQueryFirstDescending()), this)
                )
            )
            .map { it.second }
            .take(MAX_RESULTS)
        results.submit(ranked)
        binding.emptyText.text = "No results for \"$text\""
        binding.emptyText.visibility = if (ranked.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Checked in order, so a name match never scores as a genre match. Example, q "star": "Star
     * Trek" is 3, "Lone Star" is 2, and a genre "Starlit drama" gives 1.
     */
    private fun score(item: VodItem, q: String, categoryName: String?): Int {
        val name = item.name.orEmpty().lowercase(Locale.US)
        return when {
            name.startsWith(q) -> 3
            name.contains(q) -> 2
            listOf(item.genre, item.year, categoryName).any { it?.lowercase(Locale.US)?.contains(q) == true } -> 1
            else -> 0
        }
    }

    /**
     * Example: year "2019" gives 2019; with no usable year, releaseDate "2015-06-12" gives 2015;
     * nothing usable gives 0.
     */
    fun sortYear(item: VodItem): Int =
        item.year?.toIntOrNull() ?: item.releaseDate?.take(4)?.toIntOrNull() ?: item.releaseDateAlt?.take(4)?.toIntOrNull() ?: 0

    private fun searchableItems(): List<VodItem> =
        library.items.filter(SearchItemHasNameAndPoster).distinctBy(SearchItemDedupKey)

    private fun renderTrending() {
        // Keeps the first MAX_TRENDING (12) after sorting; the last comparator returns 0, ending
        // the chain.
        val trending = searchableItems().sortedWith(
            TrendingByNameAscending(TrendingByAddedDescending(TrendingByRatingDescending { _, _ -> 0 }))
        ).take(MAX_TRENDING)
        // Cleared first, so redrawing never stacks old chips.
        binding.trendingRow.removeAllViews()
        trending.forEach { item -> binding.trendingRow.addView(chip(item.name.orEmpty()) { openItem(item) }) }
        val visibility = if (trending.isEmpty()) View.GONE else View.VISIBLE
        binding.trendingTitle.visibility = visibility
        binding.trendingScroll.visibility = visibility
    }

    private fun recentSearches(): List<String> = runCatching {
        // With no stored value getString gives null and Gson returns null, which orEmpty turns
        // into an empty list.
        gson.fromJson<List<String>>(getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_RECENT, null), RecentSearchesType().type)
    }.getOrNull().orEmpty()

    private fun saveRecent(query: String) {
        // The new query goes first, a case-insensitive duplicate is removed and the list is cut to
        // eight. Example: ["matrix", "dune"] plus "Dune" becomes ["Dune", "matrix"].
        val recent = (listOf(query) + recentSearches().filterNot { it.equals(query, ignoreCase = true) }).take(MAX_RECENT)
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(KEY_RECENT, gson.toJson(recent)).apply()
        renderRecent()
    }

    private fun renderRecent() {
        val recent = recentSearches()
        binding.recentRow.removeAllViews()
        // Setting the text runs the query through the same debounce as typing.
        recent.forEach { query -> binding.recentRow.addView(chip(query) { binding.searchInput.setText(query) }) }
        val visibility = if (recent.isEmpty()) View.GONE else View.VISIBLE
        binding.recentTitle.visibility = visibility
        binding.recentScroll.visibility = visibility
    }

    private fun chip(label: String, onClick: () -> Unit) = TextView(this).apply {
        text = label
        isFocusable = true
        isClickable = true
        gravity = Gravity.CENTER
        setSingleLine(true)
        setTextColor(Color.WHITE)
        textSize = 10f
        background = getDrawable(R.drawable.flxr_filter_chip_selector)
        setPadding(dp(10), dp(4), dp(10), dp(4))
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT).apply { marginEnd = dp(8) }
        setOnClickListener { onClick() }
    }

    /**
     * Truncates; at density 2.0, dp(10) is 20 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Opens DetailsActivity with the extras Home sends: an item with a series id as a series, any
     * other as a movie.
     */
    private fun openItem(item: VodItem) {
        // Same fallback as the poster: poster, then cover, then stream icon.
        val image = item.poster ?: item.cover ?: item.streamIcon
        val seriesId = item.seriesId
        val intent = Intent(this, DetailsActivity::class.java)
        if (seriesId != null) {
            intent.putExtra("type", "series").putExtra("series_id", seriesId)
        } else {
            // An item with neither a series id nor a stream id opens nothing and saves no recent
            // search; a missing extension is sent as "mp4".
            intent.putExtra("type", "movie").putExtra("stream_id", item.streamId ?: return).putExtra("ext", item.ext ?: "mp4")
        }
        // Opening a result also records the typed query as a recent search.
        binding.searchInput.text.toString().trim().takeIf { it.isNotEmpty() }?.let { saveRecent(it) }
        startActivity(
            intent.putExtra("title", item.name ?: "FENNERIO+")
                .putExtra("plot", item.plot.orEmpty())
                .putExtra("image", image.orEmpty())
        )
    }

    private companion object {
        /**
         * The preferences file and key that hold the recent list as JSON.
         */
        const val PREFS = "fennerio_search"
        const val KEY_RECENT = "recent_searches"
        const val MAX_RECENT = 8
        const val MAX_TRENDING = 12
        const val MAX_RESULTS = 200
    }
}
