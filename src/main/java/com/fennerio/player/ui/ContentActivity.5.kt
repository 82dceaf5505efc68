package com.fennerio.player.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fennerio.player.R
import com.fennerio.player.api.ApiResponseParser
import com.fennerio.player.api.FennerioProxyApi
import com.fennerio.player.databinding.ActivityContentBinding
import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem
import java.util.Locale

class ContentActivity : AppCompatActivity() {

    lateinit var binding: ActivityContentBinding

    var isSeries: Boolean = false

    private lateinit var proxyApi: FennerioProxyApi

    private var favoriteMode: Boolean = false

    val focusInterpolator = DecelerateInterpolator(1.6f)

    private var gridCardWidthPx: Int = 0
    private var gridCardHeightPx: Int = 0

    private var currentCategories: List<Category> = emptyList()

    private var currentItems: List<VodItem> = emptyList()

    /**
     * Search runs only over the loaded Movies or Series list, so it is refused in favorite mode
     * and while currentItems is still empty.
     */
    private fun openSearchDialog() {
        if (favoriteMode) {
            FigmaStatusToast.show(this, "Search", "Open Movies or Series to search.", FigmaStatusToast.Type.Warning)
            return
        }
        if (currentItems.isEmpty()) {
            FigmaStatusToast.show(this, "Search", "Content is still loading.", FigmaStatusToast.Type.Warning)
            return
        }

        val dialog = Dialog(this)
        val panel = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(28), dp(28), dp(28), dp(22))
            background = getDrawable(R.drawable.flxr_search_panel)
        }

        val title = TextView(this).apply {
            text = if (isSeries) "Search Series" else "Search Movies"
            setTextColor(Color.WHITE)
            textSize = 21f
            includeFontPadding = false
            gravity = Gravity.CENTER_VERTICAL
            letterSpacing = 0.01f
            typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
        }

        val subtitle = TextView(this).apply {
            text = "Find by title, genre or year"
            setTextColor(Color.parseColor("#A8FFFFFF"))
            textSize = 12f
            includeFontPadding = false
            gravity = Gravity.CENTER_VERTICAL
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        }

        val input = EditText(this).apply {
            setSingleLine(true)
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            hint = if (isSeries) "Type a series title" else "Type a movie title"
            setHintTextColor(Color.parseColor("#74FFFFFF"))
            setTextColor(Color.WHITE)
            textSize = 16f
            background = getDrawable(R.drawable.flxr_search_input)
            gravity = Gravity.CENTER_VERTICAL
            includeFontPadding = false
            setPadding(dp(16), 0, dp(16), 0)
        }

        val actions = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }
        val clear = searchActionButton("Clear", filled = false)
        val search = searchActionButton("Search", filled = true)

        // Clear ignores the typed text and always shows the full list again.
        clear.setOnClickListener {
            dialog.dismiss()
            displayContent(currentItems, currentCategories)
        }
        search.setOnClickListener { runSearch(input, dialog) }
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                runSearch(input, dialog)
                true
            } else false
        }

        panel.addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(28)))
        panel.addView(subtitle, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(18)).apply {
            topMargin = dp(7)
        })
        panel.addView(input, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)).apply {
            topMargin = dp(20)
        })
        actions.addView(clear, LinearLayout.LayoutParams(dp(98), dp(40)).apply { marginEnd = dp(12) })
        actions.addView(search, LinearLayout.LayoutParams(dp(112), dp(40)))
        panel.addView(actions, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)).apply {
            topMargin = dp(18)
        })

        dialog.setContentView(panel)
        // A transparent window background lets the panel drawable define the visible shape.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // The changed attributes are assigned back to the window so the 0.62 dim takes effect.
        dialog.window?.attributes?.let { params ->
            params.dimAmount = 0.62f
            dialog.window?.attributes = params
        }
        dialog.setOnShowListener {
            // Width is fixed at 468dp once the dialog is shown; height follows the content.
            dialog.window?.setLayout(dp(468), ViewGroup.LayoutParams.WRAP_CONTENT)
            input.requestFocus()
            // Posting lets the focus request settle before the soft keyboard is asked for.
            input.post {
                val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        dialog.show()
    }

    /**
     * The dialog closes before the grid is rebuilt; surrounding whitespace is trimmed, so an
     * all-space query counts as blank.
     */
    private fun runSearch(input: EditText, dialog: Dialog) {
        val query = input.text?.toString().orEmpty().trim()
        dialog.dismiss()
        applySearchQuery(query)
    }

    private fun searchActionButton(text: String, filled: Boolean): TextView = TextView(this).apply {
        this.text = text
        gravity = Gravity.CENTER
        textSize = 13f
        includeFontPadding = false
        typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
        setTextColor(Color.WHITE)
        background = getDrawable(
            if (filled) R.drawable.flxr_next_episode_play_button else R.drawable.flxr_next_episode_cancel_button
        )
        isFocusable = true
        isClickable = true
        // Focused buttons grow 2.5% and lift with translationZ 10; unfocusing reverses slightly
        // faster (140 ms vs 180 ms).
        setOnFocusChangeListener { v, hasFocus ->
            v.animate()
                .scaleX(if (hasFocus) 1.025f else 1f)
                .scaleY(if (hasFocus) 1.025f else 1f)
                .setInterpolator(focusInterpolator)
                .setDuration(if (hasFocus) 180 else 140)
                .start()
            v.translationZ = if (hasFocus) 10f else 0f
        }
    }

    /**
     * A blank query restores the full unfiltered list instead of filtering.
     */
    private fun applySearchQuery(query: String) {
        if (query.isBlank()) {
            displayContent(currentItems, currentCategories)
            return
        }

        val filtered = currentItems.filter { item -> matchesSearch(item, query, currentCategories) }
        // Sorting before the 5,000 cap keeps the most recently added matches when the cap cuts the
        // list.
        val finalList = filtered.sortedByRecentlyAdded().take(5_000)
        configurePremiumGrid()
        binding.recycler.scrollToPosition(0)
        // An empty result still replaces the adapter and clears the hero, so earlier results never
        // stay on screen under the warning.
        if (finalList.isEmpty()) {
            loadHero(null)
            binding.recycler.adapter = VodAdapter(
                onFocused = { showHero(it) },
                cardWidthPx = gridCardWidthPx.takeIf { it > 0 },
                cardHeightPx = gridCardHeightPx.takeIf { it > 0 }
            ) { openItem(it) }.apply { submit(emptyList()) }
            FigmaStatusToast.show(this, "Search", "No results for \"$query\".", FigmaStatusToast.Type.Warning)
            return
        }

        showHero(finalList.first())
        binding.recycler.adapter = VodAdapter(
            onFocused = { showHero(it) },
            cardWidthPx = gridCardWidthPx.takeIf { it > 0 },
            cardHeightPx = gridCardHeightPx.takeIf { it > 0 }
        ) { openItem(it) }.apply { submit(finalList) }
    }

    // Every whitespace-separated query term must occur in the item's title, genre, year, dates or category name.
    private fun matchesSearch(item: VodItem, query: String, categories: List<Category>): Boolean {
        // Locale.US keeps lowercasing the same on every device locale, so the query and haystack
        // fold letters identically.
        val normalizedQuery = query.lowercase(Locale.US)
        // Items whose categoryId matches no loaded category search with an empty category name;
        // the first matching category wins.
        val categoryName = categories.firstOrNull { it.categoryId == item.categoryId }?.categoryName.orEmpty()
        val haystack = listOf(
            item.name,
            item.genre,
            item.year,
            item.releaseDate,
            item.releaseDateAlt,
            categoryName
        ).joinToString(" ").lowercase(Locale.US)
        // Terms contain no whitespace, so a term never matches across the space joining two
        // fields; matching is substring and order-free, e.g. "dark 201" matches name "Dark" with
        // year "2019".
        val terms = normalizedQuery.split(Regex("\\s+")).filter { it.isNotBlank() }
        return terms.all { haystack.contains(it) }
    }

    /**
     * The category endpoint follows isSeries, matching the content type on screen.
     */
    private suspend fun loadCategoriesFromApi(): List<Category> = if (isSeries) {
        ApiResponseParser.categoryList(proxyApi.getSeriesCategories())
    } else {
        ApiResponseParser.categoryList(proxyApi.getVodCategories())
    }

}
