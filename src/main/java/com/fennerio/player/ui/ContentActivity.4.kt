package com.fennerio.player.ui

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fennerio.player.databinding.ActivityContentBinding
import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContentActivity : AppCompatActivity() {

    private lateinit var binding: ActivityContentBinding

    private var favoriteMode = false
    private var fullPage = false
    private var favoriteTab = "all"

    private var currentItems: List<VodItem> = emptyList()
    private var currentCategories: List<Category> = emptyList()

    private val gson = Gson()

    private companion object

    internal fun readStoredFavoriteItems(): List<VodItem> {
        val raw = getSharedPreferences("fennerio_details_favorite_items", Context.MODE_PRIVATE)
            .getString("items", null)
            ?: return emptyList()
        return runCatching {
            // The TypeToken keeps the map's generic types at runtime. Any parse failure, including
            // stored text that parses to null, yields an empty list.
            val type: Type = object : TypeToken<Map<String, VodItem>>() {}.type
            gson.fromJson<Map<String, VodItem>>(raw, type).values.toList()
        }.getOrDefault(emptyList())
    }

    internal fun writeStoredFavoriteItems(items: List<VodItem>) {
        // Items whose favoriteItemKey is null are dropped, and for duplicate keys toMap keeps the
        // last item.
        val saved = items
            .mapNotNull { item -> favoriteItemKey(item)?.let { it to item } }
            .toMap()
        getSharedPreferences("fennerio_details_favorite_items", Context.MODE_PRIVATE)
            .edit()
            .putString("items", gson.toJson(saved))
            .apply()
    }

    internal suspend fun loadFavoriteItemsFromApi(
        favorites: Set<String>,
        activeTabOnly: Boolean
    ): List<VodItem> {
        // An entry such as "vod:12" becomes 12. Entries with non-numeric ids are skipped.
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
            // Each type fails on its own, so movies are still returned if the series load throws.
            runCatching {
                loadItemsFromApiForType(false, null, 1200)
                    .filter { it.streamId in vodIds }
            }.getOrNull()?.let { result.addAll(it) }
        }

        if (loadSeries) {
            runCatching {
                loadItemsFromApiForType(true, null, 1200)
                    .filter { (it.seriesId ?: it.streamId) in seriesIds }
            }.getOrNull()?.let { result.addAll(it) }
        }

        return result
    }

    private fun loadPremiumContent() {
        if (favoriteMode) {
            loadFavoritesContent()
            return
        }

        showMessage("")
        lifecycleScope.launch {
            // Once cached items are shown, generic failures leave them in place instead of showing
            // an error.
            var hasVisibleCache = false
            try {
                val cache = withContext(Dispatchers.IO) { loadCachedContent() }
                if (cache != null && cache.items.isNotEmpty()) {
                    displayContent(cache.items, cache.categories)
                    hasVisibleCache = true
                    // A fresh cache skips the network entirely.
                    if (isFreshCache(cache)) return@launch
                }

                val categories = withContext(Dispatchers.IO) { loadCategories() }
                val itemsDeferred = async(Dispatchers.IO) { loadItemsForCategories(categories) }
                val allItems = withContext(Dispatchers.Default) { collectAllItems(itemsDeferred, categories) }
                // Outside full-page mode, at most 1200 items are kept.
                val loaded = if (fullPage) allItems else allItems.take(1200)
                if (loaded.isEmpty()) {
                    if (!hasVisibleCache) showMessage("No playable content found")
                    return@launch
                }
                withContext(Dispatchers.IO) { saveContentCache(categories, loaded) }
                displayContent(loaded, categories)
            } catch (e: Exception) {
                // DNS errors are reported even over visible cache.
                if (isDnsError(e)) {
                    showMessage("Network/DNS error")
                } else if (!hasVisibleCache) {
                    showMessage("Content unavailable")
                }
            }
        }
    }

    private fun displayContent(items: List<VodItem>, categories: List<Category>) {
        currentItems = items
        currentCategories = categories
        showMessage("")
        // This field shows the display time, e.g. "14:05", not an item count.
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

}
