package com.fennerio.player.ui

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContentActivity : AppCompatActivity() {
    private var isSeries = false
    private var favoriteMode = false

    private var currentHeroItem: VodItem? = null
    private var activeHeroKey: String? = null
    private val heroCache = mutableMapOf<String, String?>()
    // True when the cached hero image is the poster fallback rather than a backdrop.
    private val heroCacheIsFallback = mutableMapOf<String, Boolean>()
    private val heroDetailCache = mutableMapOf<String, HeroMetadata?>()

    private val heroDetailRequested = mutableSetOf<String>()
    private fun cleanCategories(categories: List<Category>): List<Category> {
        return categories
            .filter { !it.categoryName.isNullOrBlank() }
            .filterNot { isBlockedName(it.categoryName) }
            .distinctBy { it.categoryId ?: it.categoryName?.lowercase(Locale.US) }
    }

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

    private fun cleanItems(rawItems: List<VodItem>, categories: List<Category>): List<VodItem> {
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

    private fun matchesSpec(item: VodItem, spec: SectionSpec, categories: List<Category>): Boolean {
        val categoryName = categories.firstOrNull { it.categoryId == item.categoryId }?.categoryName.orEmpty()
        val blob = "${item.name.orEmpty()} ${item.genre.orEmpty()} $categoryName".lowercase(Locale.US)
        // This is a case-insensitive substring match over the name, genre and category name
        // together.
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
        // Recently-added and trending sections are not tied to any category.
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

    private fun openGenrePage(key: String?, categoryId: String?, genreKey: String?) {
        val intent = Intent(this, ContentActivity::class.java).apply {
            putExtra("content_type", if (isSeries) "series" else "movies")
            putExtra("full_page", true)
            putExtra("genre_title", key)
            putExtra("category_id", categoryId)
            putExtra("genre_key", genreKey)
        }
        startActivity(intent)
    }

    private fun openItem(item: VodItem) {
        if (favoriteMode) {
            openFavoriteItem(item)
            return
        }
        if (isSeries) openSeries(item) else openMovie(item)
    }

    private fun openFavoriteItem(item: VodItem) {
        val key = favoriteItemKey(item)
        // The favorites list can mix movies and series, so the type comes from the key and not
        // from isSeries. A null key opens as a movie.
        if (key?.startsWith("series:") == true) {
            openSeries(item)
        } else {
            openMovie(item)
        }
    }

    private fun preloadPosters(items: List<VodItem>) {
        items
            .asSequence()
            .mapNotNull { item -> cleanImageUrl(preferredImage(item)) }
            .take(18)
            .forEach { url ->
                Glide.with(this)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .preload()
            }
    }

    private fun preloadHeroImage(url: String?, isBlurredFallback: Boolean = false) {
        val cleanUrl = cleanImageUrl(url) ?: return

        Glide.with(this)
            .load(cleanUrl)
            .apply(heroRequestOptions(isBlurredFallback))
            .preload()
    }

    private fun preloadHeroBackdrops(items: List<VodItem>) {
        val missing = items
            .asSequence()
            .mapNotNull { item -> heroKey(item)?.let { it to item } }
            .filter { (key, _) -> key !in heroCache && key !in heroDetailRequested }
            .take(4)
            .toList()

        if (missing.isEmpty()) return
        // Keys are marked as requested before the coroutine starts, so a showHero call for the
        // same item while the fetch runs does not start a second fetch.
        missing.forEach { (key, _) -> heroDetailRequested.add(key) }

        lifecycleScope.launch {
            missing.forEach { (cacheKey, item) ->
                val details = withContext(Dispatchers.IO) { loadHeroMetadata(item) }
                heroDetailCache[cacheKey] = details
                val backdrop = cleanImageUrl(details?.backdrop)
                val fallback = cleanImageUrl(preferredImage(item))
                val isBlurredFallback = backdrop == null
                heroCache[cacheKey] = backdrop ?: fallback
                heroCacheIsFallback[cacheKey] = isBlurredFallback
                preloadHeroImage(backdrop ?: fallback, isBlurredFallback = isBlurredFallback && fallback != null)
            }
        }
    }

    private fun showHero(item: VodItem) {
        val cacheKey = heroKey(item) ?: return
        currentHeroItem = item
        updateHeroCopy(item, heroDetailCache[cacheKey])
        // This is set before the fetch is launched so that the check in applyHeroMetadata can tell
        // whether the result is still current.
        activeHeroKey = cacheKey

        val immediateBackdrop = cleanImageUrl(preferredImage(item))
        // The poster is warmed up with blurred options because it is the image shown when no
        // backdrop exists.
        preloadHeroImage(immediateBackdrop, isBlurredFallback = true)

        if (heroCache.containsKey(cacheKey)) {
            // A cached null means neither a backdrop nor a poster was usable, so the poster URL is
            // tried instead.
            val cachedBackdrop = heroCache[cacheKey] ?: immediateBackdrop
            loadHero(
                cachedBackdrop,
                blur = heroCacheIsFallback[cacheKey] == true && cachedBackdrop != null,
            )
        }
        // Once a key has been requested, here or by preloadHeroBackdrops, its metadata is never
        // fetched again during this activity.
        if (cacheKey in heroDetailRequested) return
        heroDetailRequested.add(cacheKey)

        lifecycleScope.launch {
            val details = withContext(Dispatchers.IO) { loadHeroMetadata(item) }
            applyHeroMetadata(cacheKey, item, details)
        }
    }

    private fun applyHeroMetadata(cacheKey: String, item: VodItem, details: HeroMetadata?) {
        heroDetailCache[cacheKey] = details
        val backdrop = cleanImageUrl(details?.backdrop)
        val fallback = cleanImageUrl(preferredImage(item))
        // Blur applies only when the poster stands in for a missing backdrop, and only if there is
        // an image to blur.
        val isBlurredFallback = backdrop == null
        val selected = backdrop ?: fallback
        heroCache[cacheKey] = selected
        heroCacheIsFallback[cacheKey] = isBlurredFallback
        preloadHeroImage(selected, isBlurredFallback = isBlurredFallback && selected != null)

        // The fetch may finish after the user has moved to another item. The caches are still
        // filled, but the screen only changes if this key is still the active hero.
        if (activeHeroKey == cacheKey) {
            updateHeroCopy(item, details)
            loadHero(selected, blur = isBlurredFallback && selected != null)
        }
    }

}
