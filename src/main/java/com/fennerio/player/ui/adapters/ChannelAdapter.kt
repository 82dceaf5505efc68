/*
 * Renders a fixed list of video items as poster tiles with a name, loading the artwork with Glide
 * and falling back to a no-poster view when no image URL exists. Focus changes recolour the name,
 * and clicks pass the item to the caller.
 */
package com.fennerio.player.ui.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fennerio.player.R
import com.fennerio.player.models.VodItem

class ChannelAdapter(
    private val list: List<VodItem>,
    private val onClick: (VodItem) -> Unit
) : RecyclerView.Adapter<ChannelAdapter.VH>() {

    class VH(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_channel, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = list[position]

        val name = holder.view.findViewById<TextView>(R.id.name)
        val icon = holder.view.findViewById<ImageView>(R.id.icon)
        val noPoster = holder.view.findViewById<View>(R.id.noPoster)

        // The first non-null of poster, cover and stream icon is used; a blank poster does not
        // fall through to cover.
        val posterUrl = item.poster ?: item.cover ?: item.streamIcon
        // A null name uses a fixed fallback label, which also becomes the content description for
        // accessibility.
        val displayName = item.name ?: "FENNERIO+"

        name.text = displayName
        holder.view.contentDescription = displayName

        if (posterUrl.isNullOrBlank()) {
            // Clearing cancels any load still pending for this recycled ImageView, so an image
            // from an earlier binding cannot arrive later.
            Glide.with(holder.view).clear(icon)
            icon.visibility = View.GONE
            noPoster.visibility = View.VISIBLE
        } else {
            icon.visibility = View.VISIBLE
            noPoster.visibility = View.GONE
            Glide.with(holder.view)
                .load(posterUrl)
                .placeholder(R.drawable.flxr_no_poster_bg)
                .error(R.drawable.flxr_no_poster_bg)
                .into(icon)
        }

        // Both gaining and losing focus animate the scale back to 1, and only the text colour
        // differs between the two states.
        holder.view.setOnFocusChangeListener { v, focused ->
            v.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(80)
                .start()
            name.setTextColor(if (focused) Color.rgb(255, 80, 255) else Color.WHITE)
        }

        holder.view.setOnClickListener {
            onClick(item)
        }
    }

    override fun getItemCount() = list.size
}
