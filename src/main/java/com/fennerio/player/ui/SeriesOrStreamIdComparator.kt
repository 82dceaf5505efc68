package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

// Tie-breaker: higher id first; series use their series id, falling back to the stream id.
class SeriesOrStreamIdComparator<T>(
    private val thenByDescending: Comparator<T>,
    private val isSeries: Boolean
) : Comparator<T> {
    /**
     * The base comparator decides first; ids break only its ties.
     */
    override fun compare(a: T, b: T): Int = run {
        val previousCompare = thenByDescending.compare(a, b)
        if (previousCompare != 0) return@run previousCompare

        // When isSeries is false, seriesId is ignored and an item with no streamId counts as 0.
        val aId = (a as VodItem).let { if (isSeries) it.seriesId ?: it.streamId ?: 0 else it.streamId ?: 0 }
        val bId = (b as VodItem).let { if (isSeries) it.seriesId ?: it.streamId ?: 0 else it.streamId ?: 0 }
        return@run bId.compareTo(aId)
    }
}
