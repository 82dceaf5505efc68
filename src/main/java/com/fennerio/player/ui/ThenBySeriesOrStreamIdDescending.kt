/*
 * Breaks ties in a base comparator by seriesId, or by streamId when seriesId is null, in
 * descending order, using 0 when both are null.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

class ThenBySeriesOrStreamIdDescending<T>(
    private val base: Comparator<T>,
) : Comparator<T> {
    /**
     * Items still tied after this return 0, so a stable sort keeps them in input order.
     */
    override fun compare(a: T, b: T): Int = base.compare(a, b).let { result ->
        if (result != 0) result else compareValues(
            (b as VodItem).seriesId ?: b.streamId ?: 0,
            (a as VodItem).seriesId ?: a.streamId ?: 0,
        )
    }
}
