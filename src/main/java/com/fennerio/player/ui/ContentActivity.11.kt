package com.fennerio.player.ui

import android.graphics.Rect
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.Locale

class ContentActivity : AppCompatActivity() {
    private val gson = Gson()
    private var fullPage = false
    private var fullCategoryId: String? = null
    private var fullGenreKey: String? = null
    private var isSeries = false

    private fun readCachedContent(): CachedContent? {
        val file = contentCacheFile()
        if (!file.exists()) return null
        // A missing or unparsable file yields null rather than an exception.
        return runCatching {
            gson.fromJson<CachedContent>(file.readText(), object : TypeToken<CachedContent>() {}.type)
        }.getOrNull()
    }

    private fun writeCachedContent(categories: List<Category>, items: List<VodItem>) {
        runCatching {
            val file = contentCacheFile()
            file.parentFile?.mkdirs()
            // Only the first 7000 items are stored, and write failures are silently dropped.
            file.writeText(gson.toJson(CachedContent(System.currentTimeMillis(), categories, items.take(7000))))
        }
    }

    // Cached content stays fresh for six hours.
    private fun isFreshCache(cache: CachedContent): Boolean {
        return System.currentTimeMillis() - cache.savedAt < 6 * 60 * 60 * 1000L
    }

    private fun contentCacheFile(): File {
        val type = if (isSeries) "series" else "vod"
        val key = when {
            !fullPage -> "home"
            // A category ID takes precedence over a genre key, so a category page ignores any
            // genre that is also set.
            !fullCategoryId.isNullOrBlank() -> "category_$fullCategoryId"
            !fullGenreKey.isNullOrBlank() -> "genre_$fullGenreKey"
            else -> "all"
        }
        // Each series/VOD and page combination gets its own file, so pages never overwrite each
        // other's cache.
        return File(cacheDir, "content_cache/v12_${type}_$key.json")
    }

    private fun slug(value: String?): String? {
        // Non-ASCII letters become dashes; for example, "Comédie Noire" becomes "com-die-noire",
        // and "!!!" becomes null.
        return value?.lowercase(Locale.US)?.replace(Regex("[^a-z0-9]+"), "-")?.trim('-')?.takeIf { it.isNotBlank() }
    }

    /**
     * Truncates toward zero; for example, dp(16) at density 1.5 gives 24 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    private inner class GridSpacingDecoration : RecyclerView.ItemDecoration() {
        private val horizontal = dp(16)
        private val vertical = dp(18)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) return
            // Every side gets the full gap, so neighbouring cells end up 32dp apart horizontally.
            outRect.left = horizontal
            outRect.right = horizontal
            outRect.top = vertical
            outRect.bottom = vertical
        }
    }

    private inner class CarouselSpacingDecoration : RecyclerView.ItemDecoration() {
        private val horizontal = dp(26)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) return
            // The first item sits flush at the start, and later items are spaced 52dp apart.
            if (position > 0) outRect.left = horizontal
            outRect.right = horizontal
        }
    }

    private data class SectionSpec(val title: String, val key: String, val keywords: List<String>)
    private data class FilterChipSpec(val title: String, val categoryId: String? = null, val genreKey: String? = null)

    data class CachedContent(
        val savedAt: Long,
        val categories: List<Category>,
        val items: List<VodItem>
    )

    data class HeroMetadata(
        val title: String?,
        val genre: String?,
        val duration: String?,
        val releaseDate: String?,
        val rating: String?,
        val plot: String?,
        val backdrop: String?
    )

    private companion object
}
