package com.fennerio.player.ui

import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fennerio.player.api.ApiResponseParser
import com.fennerio.player.api.FennerioProxyApi
import com.fennerio.player.databinding.ActivityContentBinding
import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem
import com.fennerio.player.ui.adapters.PremiumSectionAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContentActivity : AppCompatActivity() {
    private lateinit var binding: ActivityContentBinding
    private lateinit var proxyApi: FennerioProxyApi
    private var isSeries: Boolean = false
    private var fullPage: Boolean = false
    private var fullCategoryId: String? = null

    private companion object

    suspend fun loadItemsForScreen(categories: List<Category>): List<VodItem> {
        val selectedCategory = fullCategoryId
        if (selectedCategory != null) return loadItemsFromApi(categoryId = selectedCategory)

        val categoryIds = categories.mapNotNull { it.categoryId }
        val selectedCategories = categoryIds.take(if (fullPage) 36 else 18)
        // Movies with categories go straight to per-category fetches. Series, or screens with no
        // category ids, try the uncategorised listing first.
        if (!isSeries && selectedCategories.isNotEmpty()) {
            return fetchCategoryItems(selectedCategories, if (fullPage) 180 else 80)
        }

        // احتياط: صفحة عامة بلا تصنيف قبل الرجوع إلى الأقسام.
        val quickAll = loadItemsFromApi(null)
        if (quickAll.isNotEmpty()) return quickAll

        if (selectedCategories.isEmpty()) return emptyList()
        return fetchCategoryItems(selectedCategories, if (fullPage) 180 else 80)
    }

    private suspend fun fetchCategoryItems(categoryIds: List<String>, perCategoryLimit: Int): List<VodItem> = coroutineScope {
        categoryIds.map { categoryId ->
            async {
                // Errors are caught inside each async, so one failing category gives an empty list
                // instead of cancelling its siblings in the coroutineScope.
                runCatching {
                    if (isSeries) ApiResponseParser.vodList(proxyApi.getSeries(categoryId = categoryId, limit = if (fullPage) 80 else 40))
                    else ApiResponseParser.vodList(proxyApi.getVod(categoryId = categoryId, limit = if (fullPage) 80 else 40))
                }.getOrElse { err ->
                    Log.w("ContentActivity", "Category fetch failed ${categoryId}: ${err.message}", err)
                    emptyList<VodItem>()
                }.take(perCategoryLimit)
            }
        }.awaitAll().flatten().distinctBy { "${it.type}-${it.streamId}" }
    }

    suspend fun loadItemsFromApi(categoryId: String? = null, targetCountOverride: Int? = null): List<VodItem> {
        val targetCount = targetCountOverride ?: if (fullPage) 5000 else 1200
        return loadItemsFromApiForType(isSeries = isSeries, categoryId = categoryId, targetCount = targetCount)
    }

    private suspend fun loadItemsFromApiForType(isSeries: Boolean, categoryId: String? = null, targetCount: Int): List<VodItem> {
        val pageSize = 40
        // Ceiling division that gives at least one page: 1200 targets make 30 pages of 40, 5000
        // make 125, and 0 still requests one page.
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
                Log.w("ContentActivity", "Media page fetch failed type=${if (isSeries) "series" else "vod"} page=$page: ${err.message}", err)
                emptyList<VodItem>()
            }
            // A failed request also yields an empty list, so one bad page ends paging and keeps
            // the earlier rows.
            if (raw.isEmpty()) break
            rows += raw
            // A page shorter than pageSize is treated as the last one, so no further request is
            // made.
            if (raw.size < pageSize || rows.size >= targetCount || page == pages) break
        }
        // Whole pages can overshoot the target. For example, a target of 50 fetches 2 pages (80
        // rows), which are trimmed to 50.
        return rows.take(targetCount)
    }

    private fun renderSectionHome(items: List<VodItem>, categories: List<Category>) {
        configureVerticalSections()
        lifecycleScope.launch {
            // Section building runs off the main thread, and the adapter is then set back on the
            // main dispatcher.
            val built = withContext(Dispatchers.Default) {
                buildSections(this@ContentActivity, items, categories)
            }
            if (built.isEmpty()) {
                renderFallbackRows(items)
                return@launch
            }
            loadHero(null)
            binding.recycler.adapter = PremiumSectionAdapter(
                onItemClick = { item ->
                    if (item.type == "series" && !item.streamId.isNullOrBlank()) {
                        startActivity(Intent(this@ContentActivity, SeriesDetailsActivity::class.java).putExtra("series_id", item.streamId.toInt()).putExtra("series_title", item.title.ifBlank { item.name }))
                    } else {
                        startActivity(Intent(this@ContentActivity, PlayerActivity::class.java).putExtra(PlayerActivity.EXTRA_MEDIA_ITEM, item))
                    }
                },
                onSeeAllClick = { section ->
                    when (section.categoryId) {
                        "__all__" -> startActivity(Intent(this@ContentActivity, ContentActivity::class.java).putExtra("is_series", isSeries).putExtra("full_page", true).putExtra("title", if (isSeries) "كل المسلسلات" else "كل الأفلام"))
                        else -> startActivity(Intent(this@ContentActivity, CategoryDetailsActivity::class.java).putExtra(CategoryDetailsActivity.EXTRA_CATEGORY_ID, section.categoryId).putExtra(CategoryDetailsActivity.EXTRA_CATEGORY_NAME, section.title).putExtra(CategoryDetailsActivity.EXTRA_IS_SERIES, isSeries))
                    }
                },
                onItemFocus = { item ->
                    loadHero(item.posterUrl.ifBlank { null })
                },
            ).also { it.submit(built) }
        }
    }

}
