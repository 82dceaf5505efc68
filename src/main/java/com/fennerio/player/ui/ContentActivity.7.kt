package com.fennerio.player.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennerio.player.databinding.ActivityContentBinding
import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem
import com.fennerio.player.ui.adapters.PremiumContentSection
import com.fennerio.player.ui.adapters.PremiumSectionAdapter

// This file shows one section of ContentActivity. It covers the layout and grid setup
// for the recycler, the rendering of the grid, fallback rows and full genre pages,
// the filter chip selection, and the building of the sections.
// Members used here, declared elsewhere in the class:
//   private fun cleanSectionTitle(value: String): String
//   private fun matchesSpec(item: VodItem, spec: SectionSpec, list: List<Category>): Boolean
//   internal fun openGenrePage(title: String, categoryId: String?, genreKey: String)
//   internal fun openItem(item: VodItem)
//   internal fun showHero(item: VodItem)
//   internal fun loadHero(s: String?, z: Boolean = false)
//   internal fun List<VodItem>.sortedByRecentlyAdded(): List<VodItem>
//   internal fun List<VodItem>.sortedByTrending(): List<VodItem>
//   private fun vodSpecs(): List<SectionSpec>
//   private fun seriesSpecs(): List<SectionSpec>
//   private fun sectionFallbackTitle(): String
//   private fun showMessage(message: String)
//   private fun dp(value: Int): Int
//   private class SectionSpec
class ContentActivity : AppCompatActivity() {
    internal lateinit var binding: ActivityContentBinding
    private var contentSpacingAdded = false
    private var fullCategoryId: String? = null
    private var fullGenreKey: String? = null
    private var fullPage = false
    private var gridCardHeightPx = 0
    private var gridCardWidthPx = 0
    internal var isSeries = false
    private var fullTitle = ""

    private inner class GridSpacingDecoration : RecyclerView.ItemDecoration() {
        private val horizontal = dp(16)
        private val vertical = dp(18)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Views being removed or animated out have no adapter position, so they get no spacing
            // offsets.
            if (parent.getChildAdapterPosition(view) == RecyclerView.NO_POSITION) return
            outRect.left = horizontal
            outRect.right = horizontal
            outRect.top = vertical
            outRect.bottom = vertical
        }
    }

    private fun renderPremiumGrid(items: List<VodItem>) {
        configurePremiumGrid()
        // The cap applies after sorting, so the 1200 highest-trending items are kept.
        val list = items.sortedByTrending().take(1200)
        if (list.isEmpty()) {
            showMessage("No premium content found")
            return
        }
        // Clears any earlier "no content" message before the grid is shown.
        showMessage("")
        showHero(list.first())
        val recycler = binding.recycler
        // configurePremiumGrid has just set both card sizes; a zero size counts as unset and is
        // passed as null.
        val adapter = VodAdapter(
            { item -> showHero(item) },
            cardWidthPx = gridCardWidthPx.takeIf { it > 0 },
            cardHeightPx = gridCardHeightPx.takeIf { it > 0 },
            onClick = { item -> openItem(item) }
        )
        adapter.submit(list)
        recycler.adapter = adapter
    }

    private fun renderFallbackRows(items: List<VodItem>) {
        val sections = listOf(
            PremiumContentSection(
                if (isSeries) "Recently Added Series" else "Recently Added",
                null,
                if (isSeries) "recently-added-series" else "recently-added",
                items.sortedByRecentlyAdded().take(24)
            ),
            PremiumContentSection(
                if (isSeries) "Trending Series" else "Trending",
                null,
                if (isSeries) "trending-series" else "trending",
                items.sortedByTrending().take(24)
            )
        ).filter { it.items.isNotEmpty() }
        // Both rows are dropped when the input is empty, so this also covers an empty list.
        if (sections.isEmpty()) {
            showMessage("No premium content found")
            return
        }
        showMessage("")
        loadHero(null)
        val recycler = binding.recycler
        val adapter = PremiumSectionAdapter(
            { section -> openGenrePage(section.title, section.categoryId, section.genreKey) },
            { item -> showHero(item) },
            { item -> openItem(item) }
        )
        adapter.submit(sections)
        recycler.adapter = adapter
    }

    private fun renderFullPage(items: List<VodItem>, list: List<Category>) {
        configureHorizontalCarousel()
        // The cap applies after filterForFullPage has sorted, so the first 5000 in that order are
        // kept.
        val visible = filterForFullPage(items, list).take(5000)
        // The title is set before the empty check, so an empty genre page still shows its heading.
        binding.sectionTitle.text = fullTitle.ifBlank { sectionFallbackTitle() }
        if (visible.isEmpty()) {
            showMessage("No content in this genre")
            return
        }
        showMessage("")
        showHero(visible.first())
        val recycler = binding.recycler
        val adapter = VodAdapter(
            { item -> showHero(item) },
            cardWidthPx = gridCardWidthPx.takeIf { it > 0 },
            cardHeightPx = gridCardHeightPx.takeIf { it > 0 },
            onClick = { item -> openItem(item) }
        )
        adapter.submit(visible)
        recycler.adapter = adapter
    }

    private fun configureVerticalSections() {
        binding.recycler.layoutManager = LinearLayoutManager(this)
        binding.recycler.setHasFixedSize(true)
        // The recycler's parent must be a FrameLayout, or this cast throws.
        val params = binding.recycler.layoutParams as FrameLayout.LayoutParams
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.topMargin = dp(196)
        binding.recycler.layoutParams = params
        binding.recycler.setPadding(dp(72), 0, dp(36), dp(78))
    }

    private fun configurePremiumGrid() {
        // Wide screens get more columns
        val spanCount = if (resources.displayMetrics.widthPixels >= 1800) 6 else 4
        binding.recycler.layoutManager = GridLayoutManager(this, spanCount)
        binding.recycler.setHasFixedSize(true)
        // This runs on every grid render, and each added decoration would add its offsets again,
        // doubling the spacing.
        if (!contentSpacingAdded) {
            binding.recycler.addItemDecoration(GridSpacingDecoration())
            contentSpacingAdded = true
        }
        val params = binding.recycler.layoutParams as FrameLayout.LayoutParams
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.topMargin = dp(316)
        binding.recycler.layoutParams = params
        binding.recycler.setPadding(dp(38), 0, dp(34), dp(68))
        gridCardWidthPx = dp(122)
        gridCardHeightPx = dp(180)
    }

    // The carousel shares the grid layout
    private fun configureHorizontalCarousel() {
        configurePremiumGrid()
    }

    private fun renderAllContentFromFilter() {
        if (fullPage) {
            // The new activity gets only the content type with no category or genre, so it opens
            // the unfiltered view. finish() keeps the genre page off the back stack.
            val intent = Intent(this, ContentActivity::class.java)
            intent.putExtra("content_type", if (isSeries) "series" else "movies")
            startActivity(intent)
            finish()
        } else {
            // On the sectioned view, "all" only returns to the top.
            binding.recycler.smoothScrollToPosition(0)
        }
    }

    private fun selectFilterChip(selectedChip: View) {
        val childCount = binding.filterBar.childCount
        // Every chip is cleared first so that only the selected chip stays highlighted.
        for (i in 0 until childCount) {
            val child = binding.filterBar.getChildAt(i)
            child.isSelected = false
            if (child is TextView) {
                child.setTextColor(Color.parseColor("#D0FFFFFF"))
            }
        }
        selectedChip.isSelected = true
        if (selectedChip is TextView) {
            selectedChip.setTextColor(Color.parseColor("#FFFF33FF"))
        }
    }

    internal fun buildSections(items: List<VodItem>, list: List<Category>): List<PremiumContentSection> {
        // Items without a category id are grouped under the key "". Categories without an id are
        // skipped below, so those items get no category row.
        val byCategory = items.groupBy { it.categoryId ?: "" }
        val sections = list.mapNotNull { category ->
            val categoryId = category.categoryId ?: return@mapNotNull null
            // Each row holds at most the 24 most recently added items of its category. Categories
            // with no items produce no row.
            val categoryItems = (byCategory[categoryId] ?: emptyList()).sortedByRecentlyAdded().take(24)
            if (categoryItems.isEmpty()) null
            else PremiumContentSection(cleanSectionTitle(category.categoryName), categoryId, "category-$categoryId", categoryItems)
        }
        // When no category yields a row, this returns the same Recently Added and Trending rows as
        // renderFallbackRows.
        if (sections.isNotEmpty()) return sections
        // No category produced a section, so fall back to the generic rows
        return listOf(
            PremiumContentSection(
                if (isSeries) "Recently Added Series" else "Recently Added",
                null,
                if (isSeries) "recently-added-series" else "recently-added",
                items.sortedByRecentlyAdded().take(24)
            ),
            PremiumContentSection(
                if (isSeries) "Trending Series" else "Trending",
                null,
                if (isSeries) "trending-series" else "trending",
                items.sortedByTrending().take(24)
            )
        ).filter { it.items.isNotEmpty() }
    }

    private fun filterForFullPage(items: List<VodItem>, list: List<Category>): List<VodItem> {
        val categoryId = fullCategoryId
        // A category id takes precedence over a genre key.
        if (categoryId != null) {
            return items.filter { it.categoryId == categoryId }.sortedByTrending()
        }
        // With neither a category id nor a genre key set, the page lists every item by trending
        // order.
        val genreKey = fullGenreKey ?: return items.sortedByTrending()
        return when (genreKey) {
            "recently-added", "recently-added-series" -> items.sortedByRecentlyAdded()
            "trending", "trending-series" -> items.sortedByTrending()
            else -> {
                // Any other key is matched through a section spec, which may be built on the fly
                // by fullGenreSpec.
                val spec = fullGenreSpec()
                items.filter { matchesSpec(it, spec, list) }.sortedByTrending()
            }
        }
    }

    private fun fullGenreSpec(): SectionSpec {
        val genreKey = fullGenreKey ?: ""
        // An unknown key gets an ad-hoc spec whose single term is the key with hyphens replaced by
        // spaces. For example, "science-fiction" becomes "science fiction".
        return (if (isSeries) seriesSpecs() else vodSpecs()).firstOrNull { it.key == genreKey }
            ?: SectionSpec(fullTitle.ifBlank { sectionFallbackTitle() }, genreKey, listOf(genreKey.replace("-", " ")))
    }
}
