/*
 * Returns the stored favorites exactly as readStoredFavoriteItems gives them.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

internal fun ContentActivity.readStoredFavorites(): List<VodItem> = readStoredFavoriteItems()
