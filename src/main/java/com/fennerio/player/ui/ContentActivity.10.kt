package com.fennerio.player.ui

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.fennerio.player.R
import com.fennerio.player.databinding.ActivityContentBinding
import com.fennerio.player.models.DetailInfo
import com.fennerio.player.models.SeriesItem
import com.fennerio.player.models.VodItem
import com.google.gson.JsonElement
import java.net.UnknownHostException
import java.util.LinkedHashSet
import java.util.Locale

class ContentActivity : AppCompatActivity() {
    private lateinit var binding: ActivityContentBinding
    private var activeHeroImageKey: String? = null
    private var heroLoadToken: Int = 0
    private var isSeries: Boolean = false
    private val favoriteSeriesIds: MutableSet<Int> = LinkedHashSet()

    private fun loadHero(url: String?, blur: Boolean) {
        val fallback = if (isSeries) R.drawable.series_bg else R.drawable.movies_bg
        val imageUrl = cleanImageUrl(url)
        // The key covers both the image and the blur flag. With no usable URL it uses the type's
        // fallback drawable, so repeated calls for the same hero return early.
        val key = (imageUrl ?: "fallback:$fallback") + "|blur:$blur"
        if (key == activeHeroImageKey) return
        activeHeroImageKey = key
        // A newer load invalidates the results of older ones.
        val token = ++heroLoadToken
        // Stops the previous fade so it cannot keep animating the view while the new image loads.
        binding.heroBgNext.animate().cancel()
        preloadHeroImage(imageUrl, blur)
        Glide.with(this)
            .load(imageUrl ?: fallback)
            .apply(heroRequestOptions(blur && imageUrl != null))
            .into(HeroLoadTarget(this, token))
    }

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

    private fun cleanExtension(value: String?): String {
        val ext = value?.trim()?.lowercase(java.util.Locale.US)?.removePrefix(".").orEmpty()
        // For example, " .MKV" becomes "mkv". Anything that is not 2 to 5 lowercase letters or
        // digits after trimming falls back to "mp4".
        return ext.takeIf { it.matches(Regex("[a-z0-9]{2,5}")) } ?: "mp4"
    }

    private fun preferredImage(item: VodItem): String? {
        return item.poster ?: item.cover ?: item.streamIcon
    }

    fun favoriteItemKey(item: VodItem): String? {
        item.seriesId?.let { return "series:$it" }
        val streamId = item.streamId ?: return null
        // A bare stream id that is in favoriteSeriesIds gets the "series:" key, so it matches
        // favorites stored under seriesId.
        return (if (favoriteSeriesIds.contains(streamId)) "series:" else "vod:") + streamId
    }

    private fun cleanImageUrl(value: String?): String? {
        val clean = value?.trim().orEmpty()
        if (clean.isBlank()) return null
        val lower = clean.lowercase(java.util.Locale.US)
        if (lower == "undefined" || lower == "n/a" || lower == "null") return null
        if (!isUsableImage(clean)) return null
        return clean
    }

    private fun isUsableImage(value: String?): Boolean {
        val clean = value?.trim().orEmpty()
        if (clean.isBlank()) return false
        val lower = clean.lowercase(java.util.Locale.US)
        if (lower == "undefined" || lower == "n/a" || lower == "null") return false
        // These words are matched as substrings anywhere in the URL, including the host and path.
        if (listOf("placeholder", "no_image", "default", "adult").any { lower.contains(it) }) return false
        // Only absolute http(s) URLs count as usable. Relative paths are rejected here.
        return lower.startsWith("http://") || lower.startsWith("https://")
    }
    private fun isBlockedName(value: String?): Boolean {
        val lower = value.orEmpty().lowercase(java.util.Locale.US)
        // This is a substring match, so any name that contains one of these words is blocked.
        return listOf("adult", "xxx", "porn", "test", "trial", "sample", "backup").any { lower.contains(it) }
    }

    /**
     * For example, "Dune (2021) " becomes "Dune". Only a parenthesised 19xx or 20xx year at the
     * very end is removed.
     */
    private fun withoutTrailingYear(value: String): String = value.replace(Regex("""\s*\((19|20)\d{2}\)\s*$"""), "").trim()
    private fun heroKey(item: VodItem): String? {
        val id = contentId(item) ?: return null
        val prefix = if (isSeries) "series" else "vod"
        return "$prefix:$id"
    }

    /**
     * For series, seriesId is preferred and streamId is the fallback. This matches the id
     * openSeries sends.
     */
    private fun contentId(item: VodItem): Int? = if (isSeries) (item.seriesId ?: item.streamId) else item.streamId
    private fun detailBackdrop(info: DetailInfo): String? = firstBackdropUrl(info.backdropPath, info.backdrop)
    private fun seriesBackdrop(info: SeriesItem): String? = firstBackdropUrl(info.backdropPath, info.backdrop)

    private fun firstBackdropUrl(vararg values: JsonElement?): String? {
        return values.firstNotNullOfOrNull { jsonImageUrl(it)?.takeIf { url -> url.isNotBlank() } }
    }

    private fun jsonImageUrl(value: JsonElement?): String? {
        if (value == null || value.isJsonNull) return null
        if (value.isJsonArray) {
            // Arrays are searched recursively and the first non-blank URL wins. Numbers and
            // objects give null.
            return value.asJsonArray.mapNotNull { jsonImageUrl(it) }.firstOrNull { it.isNotBlank() }
        }
        if (value.isJsonPrimitive && value.asJsonPrimitive.isString) {
            val text = value.asString.trim()
            if (text.isBlank()) return null
            if (text.startsWith("http", ignoreCase = true)) return text
            // A path starting with "/" is treated as a TMDB file path, for example "/abc.jpg"
            // becomes ".../t/p/w1280/abc.jpg".
            if (text.startsWith("/")) return "https://image.tmdb.org/t/p/w1280$text"
        }
        return null
    }
    fun sortedByRecentlyAdded(items: List<VodItem>): List<VodItem> =
        items.sortedWith(
            compareByDescending<VodItem> { it.sortYear() }
                .thenByDescending { !it.poster.isNullOrBlank() || !it.cover.isNullOrBlank() }
                .thenByDescending { it.streamId ?: 0 }
                .thenByDescending { contentId(it) ?: 0 },
        )

    fun sortedByTrending(items: List<VodItem>): List<VodItem> =
        items.sortedWith(
            compareByDescending<VodItem> { it.sortYear() }
                .thenByDescending { !it.poster.isNullOrBlank() }
                .thenByDescending { !it.cover.isNullOrBlank() }
                .thenBy { it.name.orEmpty().lowercase(Locale.US) },
        )

    private fun VodItem.sortYear(): Int {
        // Only the first four characters of a date are read, so "2021-05-03" gives 2021. A year
        // field is used only when neither date parses.
        val dateYear = releaseDate?.take(4)?.toIntOrNull() ?: releaseDateAlt?.take(4)?.toIntOrNull() ?: year?.toIntOrNull()
        if (dateYear != null) return dateYear
        // Falls back to a standalone year in the name, such as "Heat 1995" giving 1995. Otherwise
        // it returns 0, which sorts last.
        return Regex("""\b(19|20)\d{2}\b""").find(name.orEmpty())?.value?.toIntOrNull() ?: 0
    }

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
    private fun sectionFallbackTitle(): String = if (isSeries) "Series" else "Movies"

    private fun showMessage(message: String) {
        // The empty text is hidden even when the message is blank and no toast is shown.
        binding.emptyText.visibility = View.GONE
        if (message.isBlank()) return
        val title = when {
            // The order of these checks matters: a message that mentions both network and content
            // is shown as a network error.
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
     * Walks the whole cause chain, so an UnknownHostException wrapped by another exception still
     * counts.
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
     * Each Glide callback checks that the activity is still alive and that its token is still the
     * latest before touching the view.
     */
    private class HeroLoadTarget(
        private val activity: ContentActivity,
        private val token: Int,
    ) : CustomTarget<Drawable>() {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            if (activity.isFinishing || activity.isDestroyed || token != activity.heroLoadToken) return
            activity.binding.heroBgNext.setImageDrawable(resource)
            activity.binding.heroBgNext.alpha = 0f
            activity.binding.heroBgNext.animate()
                .alpha(1f)
                .setDuration(180L)
                .withEndAction {
                    // The end action checks the token again because a newer load may have started
                    // during the 180 ms fade.
                    if (!activity.isFinishing && !activity.isDestroyed && token == activity.heroLoadToken) {
                        activity.binding.heroBgNext.alpha = 1f
                    }
                }
                .start()
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            if (activity.isFinishing || activity.isDestroyed || token != activity.heroLoadToken) return
            errorDrawable?.let { activity.binding.heroBgNext.setImageDrawable(it) }
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            if (activity.isFinishing || activity.isDestroyed || token != activity.heroLoadToken) return
            placeholder?.let { activity.binding.heroBgNext.setImageDrawable(it) }
        }
    }
}
