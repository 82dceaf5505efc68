/*
 * Gives each index of the series suggestion list its image URL. An out-of-range index throws.
 */
package com.fennerio.player.ui

internal class SeriesImageUrlLookup(
    private val items: List<HomeActivity.SeriesSuggestion>,
) : (Int) -> String {
    override fun invoke(index: Int): String = items[index].imageUrl
}
