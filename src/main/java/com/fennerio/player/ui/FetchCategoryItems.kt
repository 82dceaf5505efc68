/*
 * Merges the item lists of several categories into one list in the order of categoryIds, since
 * results are awaited in that order; coroutineScope returns only after every load has finished.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

// Loads every category in parallel; a failing category contributes no items.
internal suspend fun ContentActivity.fetchCategoryItems(
    categoryIds: List<String>,
    perCategoryLimit: Int,
): List<VodItem> = coroutineScope {
    categoryIds
        .map { categoryId ->
            async(Dispatchers.IO) {
                // An exception becomes an empty list, so for ids [a, b] where b throws, the result
                // holds only a's items.
                runCatching { loadItemsFromApi(categoryId, perCategoryLimit) }.getOrDefault(emptyList())
            }
        }
        .flatMap { it.await() }
}
