package com.fennerio.player.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennerio.player.databinding.ItemContentSectionBinding
import com.fennerio.player.models.VodItem
import com.fennerio.player.ui.VodAdapter

/**
 * One row per section: its title, which opens the whole section when clicked, above a horizontal
 * row of poster cards.
 */
class PremiumSectionAdapter(
    private val onSeeAllClick: (PremiumContentSection) -> Unit,
    private val onItemFocus: (VodItem) -> Unit,
    private val onItemClick: (VodItem) -> Unit,
) : RecyclerView.Adapter<PremiumSectionAdapter.Holder>() {
    private val sections = mutableListOf<PremiumContentSection>()
    fun submit(newSections: List<PremiumContentSection>) { sections.clear(); sections.addAll(newSections); notifyDataSetChanged() }

    class Holder(val binding: ItemContentSectionBinding, val cards: VodAdapter) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = ItemContentSectionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val cards = VodAdapter(onFocus = onItemFocus, click = onItemClick)
        binding.sectionRecycler.layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
        binding.sectionRecycler.adapter = cards
        binding.sectionTitle.isFocusable = true
        return Holder(binding, cards)
    }

    override fun getItemCount(): Int = sections.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val section = sections[position]
        holder.binding.sectionTitle.text = section.title
        holder.binding.sectionTitle.setOnClickListener { onSeeAllClick(section) }
        holder.cards.submit(section.items)
    }
}
