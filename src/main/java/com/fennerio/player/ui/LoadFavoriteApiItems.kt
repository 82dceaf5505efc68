/*
 * Passes the favorite keys and tab flag straight to loadFavoriteItemsFromApi and returns its list.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

internal suspend fun ContentActivity.loadFavoriteApiItems(
    favorites: Set<String>,
    activeTabOnly: Boolean
): List<VodItem> = loadFavoriteItemsFromApi(favorites, activeTabOnly)
