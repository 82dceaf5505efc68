/*
 * Shows VOD items as poster cards in a RecyclerView, with Glide loading the artwork and the cards
 * animating when they gain or lose focus. submit swaps the whole backing list, and each bind reads
 * that list for the card and for the next item's artwork, which it preloads. A focus change scales
 * and lifts the card and reports the item through onFocus and onViewFocus. A click reports onFocus
 * first and then calls click. Private extensions build the title, the meta line and the duration
 * badge.
 */
package com.fennerio.player.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.fennerio.player.R
import com.fennerio.player.databinding.ItemPosterBinding
import com.fennerio.player.models.VodItem

class VodAdapter(
    private val onFocus: (VodItem) -> Unit = {},
    private val onViewFocus: (View, VodItem) -> Unit = { _, _ -> },
    private val cardWidthPx: Int? = null,
    private val cardHeightPx: Int? = null,
    private val bookmarkAlwaysVisible: Boolean = false,
    private val click: (VodItem) -> Unit
) : RecyclerView.Adapter<VodAdapter.Holder>() {
    private val items = mutableListOf<VodItem>()
    // Redraws every card with no diffing, so no per-item animations run when the list changes.
    fun submit(newItems: List<VodItem>) { items.clear(); items.addAll(newItems); notifyDataSetChanged() }

    class Holder(val binding: ItemPosterBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = ItemPosterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        /**
         * The fixed card size is used only when both dimensions are given; otherwise the inflated
         * layout's params stay.
         */
        if (cardWidthPx != null && cardHeightPx != null) {
            binding.root.layoutParams = RecyclerView.LayoutParams(cardWidthPx, cardHeightPx)
        }
        return Holder(binding)
    }
    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.title.text = item.name?.withoutTrailingYear() ?: "Movie"
        holder.binding.meta.text = item.displayMeta()
        val duration = item.displayDuration()
        holder.binding.durationBadge.text = duration.orEmpty()
        holder.binding.durationBadge.visibility = if (duration.isNullOrBlank()) View.GONE else View.VISIBLE
        // A recycled view can already hold focus, so the bookmark alpha is set straight from the
        // current focus without animating.
        val focused = holder.itemView.hasFocus()
        holder.binding.caption.visibility = View.VISIBLE
        holder.binding.bookmark.alpha = if (bookmarkAlwaysVisible || focused) 1f else 0f
        Glide.with(holder.itemView).load(item.poster ?: item.cover ?: item.streamIcon)
            .apply(RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.flxr_no_poster_bg)
                .error(R.drawable.flxr_no_poster_bg))
            .into(holder.binding.poster)
        // The listener is set again on every bind, so its captured item always matches the current
        // position.
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            holder.binding.caption.visibility = View.VISIBLE
            holder.binding.bookmark.animate()
                .alpha(if (bookmarkAlwaysVisible || hasFocus) 1f else 0f)
                .setDuration(160)
                .start()
            holder.itemView.animate().scaleX(if (hasFocus) 1.04f else 1f).scaleY(if (hasFocus) 1.04f else 1f)
                .translationY(if (hasFocus) -4f else 0f)
                .setDuration(180).setInterpolator(DecelerateInterpolator()).start()
            // Depth and alpha change at once, while scale and lift animate.
            holder.itemView.translationZ = if (hasFocus) 28f else 0f
            holder.itemView.alpha = if (hasFocus) 1f else 0.92f
            if (hasFocus) {
                onFocus(item)
                onViewFocus(holder.itemView, item)
            }
        }
        // onFocus runs before click, so focus-driven state is updated before the click handler
        // runs.
        holder.itemView.setOnClickListener { onFocus(item); click(item) }
        // Warm the image cache with the next item's poster
        val nextPoster = items.getOrNull(position + 1)?.let { it.poster ?: it.cover ?: it.streamIcon }
        if (!nextPoster.isNullOrBlank()) Glide.with(holder.itemView).load(nextPoster).diskCacheStrategy(DiskCacheStrategy.ALL).preload()
    }

    private fun VodItem.displayMeta(): String {
        // A blank year falls back to the first four characters of a date, e.g. "2019-05-01" gives
        // "2019".
        val year = year?.takeIf { it.isNotBlank() } ?: releaseDate?.take(4) ?: releaseDateAlt?.take(4)
        val genre = genre?.split(",")?.firstOrNull()?.trim()?.takeIf { it.isNotBlank() }
        // Missing, unparsable or zero ratings are dropped, so "7" gives "7.0" and a full line
        // reads "2019  •  Drama  •  ★ 7.0".
        val rating = rating?.toDoubleOrNull()?.takeIf { it > 0.0 }?.let { "%.1f".format(it) }
        return listOfNotNull(year, genre, rating?.let { "★ $it" }).joinToString("  •  ")
    }

    private fun VodItem.displayDuration(): String? {
        // A missing, non-numeric or non-positive runtime returns null, which hides the badge.
        val minutes = episodeRunTime?.trim()?.toIntOrNull()?.takeIf { it > 0 } ?: return null
        val h = minutes / 60
        val m = minutes % 60
        // 65 gives "1h 05m" and 45 gives "45m".
        return if (h > 0) "${h}h ${m.toString().padStart(2, '0')}m" else "${m}m"
    }

    // Removes only a parenthesised year from 1900 to 2099 at the end, so "Heat (1995)" becomes
    // "Heat".
    private fun String.withoutTrailingYear(): String =
        replace(Regex("""\s*\((19|20)\d{2}\)\s*$"""), "").trim()
}
