/*
 * Uses the given comparator first and breaks its ties by rating parsed as a double, highest first.
 * Missing or unparseable ratings count as 0.0, so "7.5" sorts before "abc".
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

class TrendingByRatingDescending(
    private val thenByDescending: Comparator<VodItem>
) : Comparator<VodItem> {
    override fun compare(
        a: VodItem,
        b: VodItem
    ): Int {
        var cmp = thenByDescending.compare(a, b)
        val curRating = b.rating?.toDoubleOrNull() ?: 0.0
        val prevRating = a.rating?.toDoubleOrNull() ?: 0.0
        if (cmp == 0) cmp = compareValues(curRating, prevRating)
        return cmp
    }
}
