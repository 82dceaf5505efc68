/*
 * Waits for a deferred item load, passes the items with the categories through cleanItems, then
 * orders them with sortedByRecentlyAdded.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem

import kotlinx.coroutines.Deferred

internal suspend fun ContentActivity.sortedPremiumItems(
    itemsDeferred: Deferred<List<VodItem>>,
    categories: List<Category>,
): List<VodItem> {
    // Suspends until the load finishes; if the load threw, await rethrows here.
    val items = itemsDeferred.await()
    return cleanItems(items, categories).sortedByRecentlyAdded()
}
