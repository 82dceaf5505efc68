/*
 * Returns fetchHeroMetadata's result for the item, which may be null.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

internal suspend fun ContentActivity.preloadHeroMetadata(item: VodItem): ContentActivity.HeroMetadata? =
    fetchHeroMetadata(item)
