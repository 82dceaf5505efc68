/*
 * Turns loaded series items into home suggestions, keeping only selected items and pairing each
 * with its first available image.
 */
package com.fennerio.player.ui

internal suspend fun HomeActivity.buildSeriesSuggestions(): List<HomeActivity.SeriesSuggestion> {
    return selectHomeSuggestionItems(
        loadHomeSuggestionItems(isSeries = true),
        isSeries = true,
    ).mapNotNull { series ->
        val image = firstImageUrl(series.poster, series.cover, series.streamIcon)
            ?: return@mapNotNull null
        HomeActivity.SeriesSuggestion(series, image)
    }
}
