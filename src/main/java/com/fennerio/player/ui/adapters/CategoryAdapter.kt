/*
 * Shows a list of categories as text rows and tracks one selected category by its id, so the
 * highlight follows the category rather than a row position. Callers push a fresh list and the
 * selected id through submit, which diffs against the previous list so only changed rows rebind.
 * Clicking a row moves the selection itself and then reports the category to the caller. D-pad up
 * and down keys are handed to onMove with a direction of -1 or 1, and left and right keys go to
 * the navigation callbacks.
 */
package com.fennerio.player.ui.adapters

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.fennerio.player.R
import com.fennerio.player.models.Category

class CategoryAdapter(
    private val layoutRes: Int = R.layout.item_category,
    private val onClick: (Category) -> Unit,
    private val onMove: (position: Int, direction: Int) -> Boolean = { _, _ -> false },
    private val onNavigateLeft: () -> Boolean = { false },
    private val onNavigateRight: () -> Boolean = { false }
) : RecyclerView.Adapter<CategoryAdapter.VH>() {

    // Adapter-owned copy of the rows; selectedId may name a category absent from items, in which
    // case no row is highlighted.
    private val items = mutableListOf<Category>()
    private var selectedId: String? = null

    fun submit(newItems: List<Category>, selectedCategoryId: String?) {
        // Snapshot is taken before clearing, because the diff callback must still read the old
        // rows after items is refilled.
        val oldItems = items.toList()
        val previousSelectedId = selectedId
        items.clear()
        items.addAll(newItems)
        selectedId = selectedCategoryId

        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldItems.size
            override fun getNewListSize(): Int = newItems.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldItems[oldItemPosition].categoryId == newItems[newItemPosition].categoryId
            // A row counts as changed if its data differ or its selected state flips, so moving
            // selection from A to B rebinds both A and B even when the list itself is unchanged.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldItems[oldItemPosition] == newItems[newItemPosition] &&
                    (oldItems[oldItemPosition].categoryId == previousSelectedId) ==
                    (newItems[newItemPosition].categoryId == selectedCategoryId)
        }).dispatchUpdatesTo(this)
    }

    class VH(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context)
            .inflate(layoutRes, parent, false) as TextView
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]

        // A null name shows the generic label instead of an empty row.
        holder.text.text = item.categoryName ?: "Category"
        holder.text.isSelected = item.categoryId == selectedId

        holder.text.setOnClickListener {
            val previousSelectedId = selectedId
            selectedId = item.categoryId

            // The old highlighted row is found by id, not by remembered position, so this still
            // works after submit has reordered the list; -1 becomes null and nothing is notified.
            val previousIndex = items.indexOfFirst { it.categoryId == previousSelectedId }.takeIf { it >= 0 }
            previousIndex?.let(::notifyItemChanged)
            // Uses the holder's current position when it is bound, and otherwise the position
            // captured at bind time.
            notifyItemChanged(holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: position)
            onClick(item)
        }

        // Only key-down events are handled, and each callback's Boolean decides whether the key is
        // consumed; returning false lets normal focus search move focus instead.
        holder.text.setOnKeyListener { _, keyCode, event ->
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
                KeyEvent.KEYCODE_DPAD_LEFT -> onNavigateLeft()
                KeyEvent.KEYCODE_DPAD_RIGHT -> onNavigateRight()
                else -> false
            }
        }
    }

    override fun getItemCount(): Int = items.size
}
