package com.fennerio.player.ui

import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fennerio.player.databinding.ActivityLiveBinding
import com.fennerio.player.models.Category
import com.fennerio.player.ui.adapters.CategoryAdapter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLiveBinding
    private lateinit var categoryAdapter: CategoryAdapter
    private var categoryLoadJob: Job? = null
    private var currentCategories: List<Category> = emptyList()
    private var currentCategoryId: String? = null
    private var currentCategoryName: String = "Live Channels"
    private var rawLiveCategories: List<Category> = emptyList()
    private var liveMainGroups: List<Category> = emptyList()
    private var activeLiveGroup: Category? = null

    private fun clearSidebarSelection() {
        sidebarButtons().forEach { button ->
            button.isSelected = false
            button.isPressed = false
            button.isActivated = false
            // Skips the state-change animation so the cleared state shows at once.
            button.jumpDrawablesToCurrentState()
        }
    }

    private fun setSidebarFocusEnabled(enabled: Boolean) {
        sidebarButtons().forEach { button ->
            if (!enabled) {
                button.clearFocus()
                button.isSelected = false
                button.isPressed = false
                button.isActivated = false
                button.jumpDrawablesToCurrentState()
            }
            button.isFocusable = enabled
            // Buttons never take focus in touch mode, even when enabled.
            button.isFocusableInTouchMode = false
        }
    }

    private fun sidebarButtons(): List<View> = listOf(
        binding.sideHomeButton,
        binding.sideMoviesButton,
        binding.sideSeriesButton,
        binding.sideLiveButton,
        binding.sideCategoriesButton,
        binding.sideSettingsButton,
    )

    private fun isContentFocus(view: View?): Boolean {
        return view != null && (isDescendantOf(view, binding.categoryRecycler) || isDescendantOf(view, binding.channelRecycler))
    }

    private fun isDescendantOf(view: View?, parent: View): Boolean {
        var current = view
        while (current != null) {
            if (current === parent) return true
            // The walk stops at the first parent that is not a View.
            current = current.parent as? View
        }
        return false
    }

    private fun loadCategories() {
        showMessage("Loading live categories...")
        // Cancelling the previous load stops an older request from applying its result over a
        // newer one.
        categoryLoadJob?.cancel()
        categoryLoadJob = lifecycleScope.launch {
            val cached = withContext(Dispatchers.IO) {
                FennerioDatabase.getInstance(this@LiveActivity).cacheDao().getCategories("live")?.payloadJson
                    ?.let { SerializationUtils.payloadList<Category>(it) }
            }
            if (!cached.isNullOrEmpty()) {
                applyLiveCategories(cached)
                // A cache younger than 30 minutes (30 * 60 * 1000 = 1,800,000 ms) skips the
                // network refresh; older cached data stays on screen while the refresh runs.
                if (isLiveCacheFresh("categories", 30 * 60 * 1000L)) return@launch
            }
            try {
                val startedAt = SystemClock.elapsedRealtime()
                val categories = withContext(Dispatchers.IO) { repository.liveCategories().getOrThrow() }
                withContext(Dispatchers.IO) { repository.processLiveCategories(categories) }
                Log.d("LiveLoading", "live categories refreshed count=${categories.size} elapsed=${SystemClock.elapsedRealtime() - startedAt}ms")
                applyLiveCategories(categories)
            } catch (ex: Exception) {
                // A DNS failure only shows a message. Other failures clear the list only when
                // nothing was cached, so cached categories survive a failed refresh.
                if (isDnsError(ex)) {
                    showMessage("Network/DNS error")
                } else if (cached.isNullOrEmpty()) {
                    liveMainGroups = emptyList()
                    currentCategories = emptyList()
                    categoryAdapter.submit(currentCategories, selectedId = null)
                    showMessage("Live categories unavailable")
                }
            }
        }
    }

    private fun applyLiveCategories(categories: List<Category>) {
        rawLiveCategories = categories
        liveMainGroups = buildLiveMainGroups(categories)
        // A refresh keeps the open group and redraws its subcategories without moving focus.
        val group = activeLiveGroup
        if (group == null) {
            showLiveMainGroups(requestFocus = false)
        } else {
            showLiveSubcategories(group, requestFocus = false)
        }
    }

    private fun showLiveSubcategories(group: Category, requestFocus: Boolean = true) {
        activeLiveGroup = group
        currentCategoryId = null
        currentCategoryName = group.anyboxGroupName ?: group.categoryName ?: "Live"
        binding.liveTitle.text = currentCategoryName
        val subcategories = categoriesForGroup(group)
        setLiveSubcategoryItems(subcategories, requestFocus)
        showMessage("")
    }

    private fun showLiveMainGroups(requestFocus: Boolean) {
        activeLiveGroup = null
        currentCategoryId = null
        currentCategoryName = "Live Groups"
        currentCategories = liveMainGroups
        categoryAdapter.submit(currentCategories, selectedId = null)
        if (!requestFocus) return
        // Posting defers the work until the submitted list is laid out. The view holder can still
        // be null, and then no focus is requested.
        binding.categoryRecycler.post {
            binding.categoryRecycler.scrollToPosition(0)
            binding.categoryRecycler.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
        }
    }

    private fun setLiveSubcategoryItems(subcategories: List<Category>, requestFocus: Boolean) {
        // The back entry is always at position 0, so the focus request below lands on it.
        currentCategories = listOf(Category(categoryId = "__live_back__", categoryName = "← Back")) + subcategories
        categoryAdapter.submit(currentCategories, currentCategoryId)
        if (!requestFocus) return
        binding.categoryRecycler.post {
            binding.categoryRecycler.scrollToPosition(0)
            binding.categoryRecycler.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
        }
    }

    // Each main group takes its name and icon from the first category seen with that group id.
    private fun buildLiveMainGroups(categories: List<Category>): List<Category> {
        // A null or blank group id falls into "other". categoriesForGroup must use the same key
        // rule, or a group shows no subcategories. Groups keep the order in which their ids first
        // appear.
        return categories.groupBy { it.anyboxGroupId?.trim()?.takeIf(String::isNotBlank) ?: "other" }
            .map { (groupId, items) ->
                val groupName = items.first().anyboxGroupName?.trim()?.takeIf(String::isNotBlank)
                    ?: when (groupId) {
                        "other" -> "Other"
                        else -> groupId.replaceFirstChar { it.uppercase(Locale.ROOT) }
                    }
                // With icon "⚽" and name "Sports", the label becomes "⚽  Sports" (two spaces). A
                // name already starting with the icon is left unchanged.
                val groupIcon = items.first().anyboxGroupIcon?.trim()?.takeIf(String::isNotBlank)
                Category(
                    categoryId = groupId,
                    categoryName = if (groupIcon != null && !groupName.startsWith(groupIcon)) {
                        "$groupIcon  $groupName"
                    } else {
                        groupName
                    },
                    anyboxGroupId = groupId,
                    anyboxGroupName = groupName,
                    anyboxGroupIcon = groupIcon,
                )
            }
    }

    private fun categoriesForGroup(group: Category?): List<Category> {
        // A null group yields an empty list.
        val groupId = group?.categoryId ?: return emptyList()
        return rawLiveCategories.filter {
            (it.anyboxGroupId?.trim()?.takeIf(String::isNotBlank) ?: "other") == groupId
        }
    }
}
