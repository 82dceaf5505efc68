package com.fennerio.player.ui

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import com.fennerio.player.R
import com.fennerio.player.api.ApiResponseParser
import com.fennerio.player.api.FennerioProxyApi
import com.fennerio.player.databinding.ActivityContentBinding
import com.fennerio.player.models.VodItem
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class ContentActivity : AppCompatActivity() {
    private lateinit var binding: ActivityContentBinding
    private lateinit var proxyApi: FennerioProxyApi

    private var isSeries = false
    private val focusInterpolator = DecelerateInterpolator(1.6f)

    private companion object

    private fun updateHeroCopy(item: VodItem?, metadata: HeroMetadata?) {
        // With no item, generic copy is set directly, without the fade.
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

        val title = (
            metadata?.title?.trim()?.takeIf { it.isNotBlank() }
                ?: item.name?.trim()?.takeIf { it.isNotBlank() }
                ?: if (isSeries) "Series" else "Movies (VOD)"
            ).withoutTrailingYear()
        val typeLabel = if (isSeries) "Series" else "Movie"
        // Only the first listed genre is kept: "Drama, Crime" becomes "Drama".
        val genre = (metadata?.genre ?: item.genre)
            ?.split(",")
            ?.firstOrNull()
            ?.trim()
            ?.takeIf { it.isNotBlank() }
        val duration = metadata?.duration?.toHeroDurationLabel() ?: item.heroDuration()
        // "0" and "0.0" count as missing, so the meta line never shows "★ 0".
        val rating = metadata?.rating?.trim()?.takeIf { it.isNotBlank() && it != "0" && it != "0.0" }
            ?: item.rating?.trim()?.takeIf { it.isNotBlank() && it != "0" && it != "0.0" }
        val releaseDate = metadata?.releaseDate?.takeIf { it.isNotBlank() }
            ?: item.releaseDate?.takeIf { it.isNotBlank() }
            ?: item.releaseDateAlt?.takeIf { it.isNotBlank() }
        val year = item.year?.takeIf { it.isNotBlank() } ?: releaseDate?.take(4)

        // The full release date is shown when present; the year appears only when there is no
        // date.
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

        // Running fades are cancelled first so they cannot override the dimmed alpha before the
        // new text fades back in.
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

    private fun premiumHeroMeta(meta: String): CharSequence {
        if (!meta.contains("★")) return meta
        return SpannableString(meta).apply {
            // The colour runs from the first star to the end, so it covers the rating, which is
            // always the last meta item.
            val star = meta.indexOf("★")
            setSpan(
                ForegroundColorSpan(Color.parseColor("#FFFF33FF")),
                star,
                meta.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    private suspend fun fetchHeroMetadata(item: VodItem): HeroMetadata? =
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
     * The run time is treated as minutes: 125 becomes "2h 05m". Blank, non-numeric or non-positive
     * values give null.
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
        val raw = trim().takeIf { it.isNotBlank() } ?: return null
        // A plain number is read as minutes: "95" becomes "1h 35m" and "45" becomes "45m". Zero or
        // negative yields null, so the meta line drops the duration.
        raw.toIntOrNull()?.let { minutes ->
            if (minutes <= 0) return null
            val hours = minutes / 60
            val remainder = minutes % 60
            return if (hours > 0) "${hours}h ${remainder.toString().padStart(2, '0')}m" else "${remainder}m"
        }
        // Text without a colon that isn't a number, such as "90 min", is shown unchanged.
        if (!raw.contains(":")) return raw
        // Non-numeric segments are dropped and only the first two numbers are used. "1:45" becomes
        // 105 minutes ("1h 45m"), and the seconds in "1:30:00" are ignored.
        val parts = raw.split(":").mapNotNull { it.toIntOrNull() }
        if (parts.size >= 2) {
            val totalMinutes = (parts[0] * 60) + parts[1]
            if (totalMinutes > 0) {
                val hours = totalMinutes / 60
                val minutes = totalMinutes % 60
                return if (hours > 0) "${hours}h ${minutes.toString().padStart(2, '0')}m" else "${minutes}m"
            }
        }
        // Unparseable or zero-length colon values fall back to the raw text.
        return raw
    }

    /**
     * The background drawable is used only as the error image, not as a loading placeholder.
     */
    private fun heroRequestOptions(blur: Boolean = false): RequestOptions {
        val placeholder = if (isSeries) R.drawable.series_bg else R.drawable.movies_bg
        var options = RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(placeholder)
        if (blur) {
            options = options.transform(CinematicBlurTransformation())
        }
        return options
    }
}
