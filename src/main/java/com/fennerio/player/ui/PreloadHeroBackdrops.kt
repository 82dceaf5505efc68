/*
 * Fetches hero metadata for each candidate one at a time on the IO dispatcher, then applies it
 * under that candidate's key back on the calling context.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ContentActivity.preloadHeroBackdrops(candidates: List<Pair<String, VodItem>>) {
    for ((key, item) in candidates) {
        val metadata = withContext(Dispatchers.IO) { preloadHeroMetadata(item) }
        applyHeroMetadata(key, item, metadata)
    }
}
