/*
 * Shows live channels in a RecyclerView list. Each row has a zero-padded number, an icon loaded
 * through Glide, a name and a star toggle. Row state comes from the item plus the isFavorite
 * callback. Focus, click, favorite and D-pad up/down events go back to the caller's lambdas.
 * onMove gets the row's current position and a delta of -1 or 1, and its result decides whether
 * the key is consumed.
 */
package com.fennerio.player.ui.adapters

import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fennerio.player.R
import com.fennerio.player.models.VodItem

class LiveChannelAdapter(
    private val onClick: (VodItem) -> Unit,
    private val onFocus: (VodItem) -> Unit = {},
    private val isFavorite: (VodItem) -> Boolean = { false },
    private val onFavoriteClick: (VodItem) -> Boolean = { false },
    private val onMove: (position: Int, delta: Int) -> Boolean = { _, _ -> false }
) : ListAdapter<VodItem, LiveChannelAdapter.VH>(DIFF) {

    init {
        // Stable ids come from getItemId, so RecyclerView can keep row identity across list
        // submissions.
        setHasStableIds(true)
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<VodItem>() {
            override fun areItemsTheSame(oldItem: VodItem, newItem: VodItem): Boolean {
                // Priority: streamId, seriesId, then name as fallback
                val oldId = oldItem.streamId ?: oldItem.seriesId
                val newId = newItem.streamId ?: newItem.seriesId
                // If either item lacks both ids, the names decide instead, so two items with null
                // names also count as the same.
                if (oldId != null && newId != null) return oldId == newId
                // Fallback to name comparison if IDs are missing
                return oldItem.name == newItem.name
            }

            override fun areContentsTheSame(oldItem: VodItem, newItem: VodItem) = oldItem == newItem
        }
    }

    override fun getItemId(position: Int): Long {
        val item = getItem(position)
        // Items without a streamId fall back to the hash of their name, with a null name hashed as
        // an empty string.
        return item.streamId?.toLong() ?: (item.name ?: "").hashCode().toLong()
    }

    private fun bindFavorite(holder: VH, item: VodItem) {
        val favorite = isFavorite(item)
        holder.favorite.text = if (favorite) "★" else "☆"
        holder.favorite.setTextColor(if (favorite) Color.rgb(255, 0, 230) else Color.rgb(120, 120, 120))
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val number: TextView = view.findViewById(R.id.channelNumber)
        val icon: ImageView = view.findViewById(R.id.channelIcon)
        val name: TextView = view.findViewById(R.id.channelName)
        val favorite: TextView = view.findViewById(R.id.channelFavorite)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_live_channel, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position)

        // A missing num falls back to the 1-based list position; padStart only widens short
        // values, so 7 shows as 07 while 123 stays 123.
        holder.number.text = (item.num ?: (position + 1)).toString().padStart(2, '0')
        holder.name.text = item.name ?: "Live channel"
        bindFavorite(holder, item)

        val iconUrl = item.streamIcon ?: item.cover
        // Clearing any pending load first stops an image requested for the holder's previous item
        // from landing in this row.
        Glide.with(holder.itemView).clear(holder.icon)
        holder.icon.setImageDrawable(null)
        if (!iconUrl.isNullOrBlank()) {
            Glide.with(holder.itemView)
                .load(iconUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.LOW)
                .dontAnimate()
                .override(80, 80)
                .centerInside()
                .into(holder.icon)
        }

        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            holder.name.setTextColor(if (hasFocus) 0xFFFF00FF.toInt() else Color.WHITE)
            if (hasFocus) onFocus(item)
        }

        holder.itemView.setOnClickListener { onClick(item) }
        holder.itemView.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            // The position is read when the key arrives rather than captured at bind time, since
            // rows may have moved after binding.
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnKeyListener false
            // Returning onMove's result lets it consume the key; false leaves the normal focus
            // movement to the system.
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> onMove(position, -1)
                KeyEvent.KEYCODE_DPAD_DOWN -> onMove(position, 1)
                else -> false
            }
        }
        holder.favorite.setOnClickListener {
            onFavoriteClick(item)
            // Rebinding asks isFavorite again, so the star shows whatever state onFavoriteClick
            // left behind; its return value is not used.
            bindFavorite(holder, item)
        }
    }

    override fun onViewRecycled(holder: VH) {
        Glide.with(holder.itemView).clear(holder.icon)
        holder.icon.setImageDrawable(null)
        // Dropping the listeners keeps a recycled row from calling back with the item it last
        // showed.
        holder.itemView.setOnFocusChangeListener(null)
        holder.itemView.setOnClickListener(null)
        holder.itemView.setOnKeyListener(null)
        holder.favorite.setOnClickListener(null)
        super.onViewRecycled(holder)
    }
}
