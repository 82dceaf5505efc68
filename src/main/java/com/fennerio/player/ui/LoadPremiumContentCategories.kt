/*
 * Fetches categories from the API and returns them after cleanCategories processes them.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.Category

internal suspend fun ContentActivity.loadPremiumContentCategories(): List<Category> =
    cleanCategories(loadCategoriesFromApi())
