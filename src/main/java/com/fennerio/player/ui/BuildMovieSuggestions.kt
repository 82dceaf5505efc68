/*
 * Turns loaded movie items into home suggestions, keeping only selected items and pairing each
 * with its first available image.
 */
package com.fennerio.player.ui

internal suspend fun HomeActivity.buildMovieSuggestions(): List<HomeActivity.MovieSuggestion> {
    return selectHomeSuggestionItems(
        loadHomeSuggestionItems(isSeries = false),
        isSeries = false,
    ).mapNotNull { movie ->
        val image = firstImageUrl(movie.poster, movie.cover, movie.streamIcon) ?: return@mapNotNull null
        HomeActivity.MovieSuggestion(movie, image)
    }
}
