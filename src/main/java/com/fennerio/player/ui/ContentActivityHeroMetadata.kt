package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

/*
 * Fetches the hero metadata of [ContentActivity] for a single item.
 */

internal suspend fun ContentActivity.loadHeroMetadata(item: VodItem): ContentActivity.HeroMetadata? = fetchHeroMetadata(item)
