/*
 * Loads favorites from the API off the main thread, merges them with the cached favoriteAllItems,
 * saves the merged list and redraws the grid, while a token check drops results from refreshes
 * that have been superseded.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ContentActivity.refreshFavoritesFromApi(
    token: Int,
    favorites: Set<String>,
    activeTabOnly: Boolean
) {
    val apiItems = withContext(Dispatchers.IO) { loadFavoriteApiItems(favorites, activeTabOnly) }
    // A newer refresh has started or the API returned nothing
    if (token != favoriteRefreshToken || apiItems.isEmpty()) {
        // Renders only when nothing is cached, so an existing grid is kept as it is.
        if (favoriteAllItems.isEmpty()) renderFavoriteGrid()
        return
    }

    // API items replace cached items with the same key
    val merged = linkedMapOf<String, VodItem>()
    favoriteAllItems.forEach { item ->
        val key = favoriteItemKey(item)
        // Cached items whose key is no longer in favorites are dropped.
        if (key != null && favorites.contains(key)) merged[key] = item
    }
    apiItems.forEach { item ->
        val key = favoriteItemKey(item)
        if (key != null && favorites.contains(key)) merged[key] = item
    }
    favoriteAllItems = merged.values.toList().sortedByTrending()
    withContext(Dispatchers.IO) { storeFavoriteAllItems() }
    renderFavoriteGrid()
}
