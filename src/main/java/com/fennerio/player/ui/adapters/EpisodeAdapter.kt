/*
 * Shows a season's episodes as rows that share one series poster. Each row's number, title,
 * progress and runtime come from its list position, not from the Episode fields, and only the
 * description uses the episode's own title. Focus reports the row position through onFocus, up and
 * down keys go to onMove, and a click passes the episode to onClick.
 */
package com.fennerio.player.ui.adapters

import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fennerio.player.R
import com.fennerio.player.models.Episode

class EpisodeAdapter(
    private val list: List<Episode>,
    private val posterUrl: String?,
    private val onFocus: (Int) -> Unit = {},
    private val onMove: (position: Int, direction: Int) -> Boolean = { _, _ -> false },
    private val onClick: (Episode) -> Unit
) : RecyclerView.Adapter<EpisodeAdapter.VH>() {

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val poster: ImageView = view.findViewById(R.id.episodePoster)
        val number: TextView = view.findViewById(R.id.episodeNumber)
        val title: TextView = view.findViewById(R.id.episodeTitle)
        val description: TextView = view.findViewById(R.id.episodeDescription)
        val progress: ProgressBar = view.findViewById(R.id.episodeProgress)
        val progressText: TextView = view.findViewById(R.id.episodeProgressText)
        val duration: TextView = view.findViewById(R.id.episodeDuration)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_episode, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val ep = list[position]
        // Position 0 gives "01", so the label reads E01; from position 99 onward the number has
        // three digits and needs no padding.
        val n = (position + 1).toString().padStart(2, '0')
        holder.number.text = "E$n"
        holder.title.text = "Episode ${position + 1}"
        // The episode title is only shown as the description when it adds something: blank titles
        // or ones equal to "Episode N" (ignoring case) get the fixed sentence instead.
        holder.description.text = ep.title?.takeUnless {
            it.isBlank() || it.equals("Episode ${position + 1}", ignoreCase = true)
        } ?: "Continue the story with this episode."
        // Placeholder watch progress and runtime derived from the episode index
        val progressMinutes = when (position) {
            0 -> 42
            1 -> 18
            else -> 0
        }
        // Runtime cycles through 42 to 52 minutes: position 0 gives 1 % 11 + 42 = 43, and position
        // 10 gives 11 % 11 + 42 = 42.
        val runtime = (position + 1) % 11 + 42
        // Integer percentage, truncated: position 0 gives 4200 / 43 = 97, position 1 gives 1800 /
        // 44 = 40, and every later row gives 0.
        holder.progress.progress = (progressMinutes * 100 / runtime).coerceIn(0, 100)
        holder.progressText.text = "${progressMinutes}m / ${runtime}m"
        holder.duration.text = "${runtime}m"

        // Every row loads the same posterUrl passed to the adapter, cropped to fill the view.
        Glide.with(holder.poster)
            .load(posterUrl)
            .placeholder(R.drawable.movies_bg)
            .error(R.drawable.series_bg)
            .centerCrop()
            .into(holder.poster)

        // On focus, the number and title colours swap, and the position is reported only while the
        // holder is still bound.
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            holder.number.setTextColor(if (hasFocus) Color.WHITE else Color.MAGENTA)
            holder.title.setTextColor(if (hasFocus) Color.MAGENTA else Color.WHITE)
            if (hasFocus) {
                val focusedPosition = holder.bindingAdapterPosition
                if (focusedPosition != RecyclerView.NO_POSITION) {
                    onFocus(focusedPosition)
                }
            }
        }
    
        // Only key-down events count; up and down go to onMove with a direction of -1 or 1, and
        // its result decides whether the key is consumed, so other keys keep their default
        // handling.
        holder.itemView.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) {
                return@setOnKeyListener false
            }
            val adapterPosition = holder.bindingAdapterPosition
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return@setOnKeyListener false
            }
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> onMove(adapterPosition, -1)
                KeyEvent.KEYCODE_DPAD_DOWN -> onMove(adapterPosition, 1)
                else -> false
            }
        }

        holder.itemView.setOnClickListener { onClick(ep) }
    }

    override fun getItemCount(): Int = list.size
}
