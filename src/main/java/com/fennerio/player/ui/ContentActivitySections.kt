package com.fennerio.player.ui

import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem
import com.fennerio.player.ui.adapters.PremiumContentSection

/*
 * Builds the home screen sections of [ContentActivity] from its items and categories.
 */

internal suspend fun ContentActivity.loadSections(rawItems: List<VodItem>, categories: List<Category>): List<PremiumContentSection> = buildSections(rawItems, categories)
