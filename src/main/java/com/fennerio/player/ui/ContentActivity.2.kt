package com.fennerio.player.ui

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fennerio.player.R
import com.fennerio.player.databinding.ActivityContentBinding
import com.fennerio.player.models.Category
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ContentActivity : AppCompatActivity() {
    lateinit var binding: ActivityContentBinding

    private var favoriteMode = false
    private var fullCategoryId: String? = null
    private var fullGenreKey: String? = null
    private var fullPage = false
    var isSeries = false
    private var fullTitle = ""
    val focusInterpolator = DecelerateInterpolator(1.6f)

    private fun animateNavIcon(icon: View, focused: Boolean) {
        icon.animate()
            .scaleX(if (focused) 1.035f else 1.0f)
            .scaleY(if (focused) 1.035f else 1.0f)
            .setInterpolator(focusInterpolator)
            .setDuration(if (focused) 220L else 170L)
            .start()

        // Raising translationZ draws the focused icon above its neighbours. It grows by 3.5% over
        // 220ms and shrinks back over 170ms.
        icon.translationZ = if (focused) 14f else 0f
    }

    private fun setupHeader() {
        // Favorites mode replaces this header entirely, including its own filter bar.
        if (favoriteMode) {
            setupFavoritesHeader()
            return
        }

        binding.title.visibility = View.VISIBLE

        if (isSeries) {
            binding.heroBg.setImageResource(R.drawable.series_bg)
            binding.title.text = "Series"
            binding.heroMeta.text = ""
            binding.description.text = "Discover the best series across all genres."
        } else {
            binding.heroBg.setImageResource(R.drawable.movies_bg)
            binding.title.text = "Movies (VOD)"
            binding.heroMeta.text = ""
            binding.description.text = "Discover the best movies across all genres."
        }

        binding.heroMeta.visibility = View.VISIBLE
        binding.description.visibility = View.VISIBLE
        // This shows the clock time when the header was set up. It does not update by itself.
        binding.countText.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())

        setupFilterBar()
        // The title is set even though it is hidden on the next line.
        binding.sectionTitle.text = if (fullPage && fullTitle.isNotBlank()) fullTitle else sectionFallbackTitle()
        binding.sectionTitle.visibility = View.GONE
        binding.categoryTitle.visibility = View.GONE
        binding.categoryRecycler.visibility = View.GONE
    }

    /**
     * With the default empty list, only the built-in chips are shown.
     */
    private fun setupFilterBar(items: List<Category> = emptyList()) {
        // The bar is cleared first, so repeated calls rebuild it instead of adding duplicate
        // chips. This also applies to the favorites tabs.
        binding.filterBar.removeAllViews()

        if (favoriteMode) {
            setupFavoritesTabs()
            return
        }

        val chips = mutableListOf<FilterChipSpec>()

        if (isSeries) {
            chips += FilterChipSpec("All Series", null, null)
            chips += FilterChipSpec("Action", null, "action-series")
            chips += FilterChipSpec("Adventure", null, "adventure-series")
            chips += FilterChipSpec("Animation", null, "animation-series")
            chips += FilterChipSpec("Comedy", null, "comedy-series")
            chips += FilterChipSpec("Drama", null, "drama-series")
            chips += FilterChipSpec("Horror", null, "horror-series")
            chips += FilterChipSpec("Romance", null, "romance-series")
            chips += FilterChipSpec("Sci-Fi", null, "sci-fi-series")
            chips += FilterChipSpec("Thriller", null, "thriller-series")
        } else {
            chips += FilterChipSpec("All Movies", null, null)
            chips += FilterChipSpec("Action", null, "action")
            chips += FilterChipSpec("Adventure", null, "adventure")
            chips += FilterChipSpec("Animation", null, "animation")
            chips += FilterChipSpec("Comedy", null, "comedy")
            chips += FilterChipSpec("Drama", null, "drama")
            chips += FilterChipSpec("Horror", null, "horror")
            chips += FilterChipSpec("Romance", null, "romance")
            chips += FilterChipSpec("Sci-Fi", null, "sci-fi")
            chips += FilterChipSpec("Thriller", null, "thriller")
        }

        // Provider categories, de-duplicated by title and capped at 64 chips.
        val providerSpecs = items
            .mapNotNull { item ->
                val cid = item.categoryId ?: return@mapNotNull null
                FilterChipSpec(cleanSectionTitle(item.categoryName), cid, "category-$cid")
            }
            .distinctBy { it.title.lowercase(Locale.US) }
            .take(64)

        chips += providerSpecs

        // Chips are kept by categoryId, then genreKey, then lowercase title, and the first one
        // wins. Built-in genres come before provider chips, so a provider category titled "Action"
        // still appears as its own chip, because its key is its categoryId.
        val uniqueChips = chips.distinctBy { it.categoryId ?: it.genreKey ?: it.title.lowercase(Locale.US) }

        uniqueChips.forEachIndexed { index, item ->
            val isSelected = if (fullPage) {
                (!item.categoryId.isNullOrBlank() && item.categoryId == fullCategoryId) ||
                    (!item.genreKey.isNullOrBlank() && item.genreKey == fullGenreKey) ||
                    item.title.equals(fullTitle, ignoreCase = true)
            } else {
                index == 0
            }

            val chip = TextView(this).apply {
                text = item.title
                isFocusable = true
                isClickable = true
                this.isSelected = isSelected
                gravity = Gravity.CENTER
                setTextColor(Color.parseColor(if (isSelected) "#FFFF33FF" else "#D0FFFFFF"))
                textSize = 8f
                background = this@ContentActivity.getDrawable(R.drawable.flxr_filter_chip_selector)
                setPadding(dp(8), 0, dp(8), 0)

                setOnFocusChangeListener { v, hasFocus ->
                    val selected = v.isSelected
                    (v as TextView).setTextColor(
                        Color.parseColor(
                            when {
                                selected -> "#FFFF33FF"
                                hasFocus -> "#FFFFFFFF"
                                else -> "#D0FFFFFF"
                            }
                        )
                    )
                    // Any running animation is cancelled and the transforms are reset, so chips
                    // never scale or shift when focused.
                    v.animate().cancel()
                    v.scaleX = 1f
                    v.scaleY = 1f
                    v.translationX = 0f
                    v.translationY = 0f
                }

                setOnClickListener {
                    selectFilterChip(this)
                    // Only the leading "All" chip has both keys null. Every other chip opens a
                    // genre page.
                    if (item.categoryId == null && item.genreKey == null) {
                        renderAllContentFromFilter()
                    } else {
                        openGenrePage(item.title, item.categoryId, item.genreKey)
                    }
                }
            }

            // Each chip takes a fixed 68dp plus a 7dp gap, so ten built-in chips span 750dp.
            val lp = LinearLayout.LayoutParams(dp(68), dp(28))
            lp.marginEnd = dp(7)
            binding.filterBar.addView(chip, lp)
        }
    }

    private fun setupFavoritesHeader() {
        binding.heroBg.setImageResource(R.drawable.movies_bg)
        binding.heroBg.alpha = 0.52f
        binding.heroBgNext.visibility = View.GONE
        binding.heroTextScrim.visibility = View.GONE

        binding.title.visibility = View.GONE
        binding.title.text = ""
        binding.title.textSize = 24f
        (binding.title.layoutParams as FrameLayout.LayoutParams).apply {
            leftMargin = dp(38)
            topMargin = dp(20)
            width = dp(560)
            binding.title.layoutParams = this
        }

        binding.heroMeta.visibility = View.GONE
        binding.description.visibility = View.GONE
        binding.heroPlayButton.visibility = View.GONE
        binding.heroMoreInfoButton.visibility = View.GONE
        binding.categoryRecycler.visibility = View.GONE

        binding.sectionTitle.visibility = View.GONE

        binding.categoryTitle.visibility = View.GONE
        // This is placeholder text while the count stays hidden.
        binding.categoryTitle.text = "0 items"
        binding.categoryTitle.textSize = 11f
        binding.categoryTitle.setTextColor(Color.parseColor("#B8FFFFFF"))
        (binding.categoryTitle.layoutParams as FrameLayout.LayoutParams).apply {
            leftMargin = dp(58)
            topMargin = dp(172)
            width = FrameLayout.LayoutParams.WRAP_CONTENT
            height = dp(28)
            binding.categoryTitle.layoutParams = this
        }

        (binding.filterScroll.layoutParams as FrameLayout.LayoutParams).apply {
            leftMargin = dp(54)
            topMargin = dp(42)
            rightMargin = dp(220)
            height = dp(38)
            binding.filterScroll.layoutParams = this
        }

        binding.sortButton.visibility = View.GONE
        (binding.sortButton.layoutParams as FrameLayout.LayoutParams).apply {
            topMargin = dp(172)
            rightMargin = dp(86)
            binding.sortButton.layoutParams = this
        }

        binding.countText.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        setupFilterBar()
    }

}
