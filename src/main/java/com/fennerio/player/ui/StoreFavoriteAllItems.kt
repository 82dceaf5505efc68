package com.fennerio.player.ui

/**
 * Saves favoriteAllItems through writeStoredFavoriteItems; refreshFavoritesFromApi runs it on the
 * IO dispatcher.
 */
internal fun ContentActivity.storeFavoriteAllItems() = writeStoredFavoriteItems(favoriteAllItems)
