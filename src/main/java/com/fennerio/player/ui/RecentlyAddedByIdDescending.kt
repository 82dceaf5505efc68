/*
 * Uses the given comparator first and breaks its ties by id, largest first. It reads seriesId when
 * the activity's isSeries is set and streamId otherwise, and a missing id counts as 0.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

class RecentlyAddedByIdDescending(
    private val thenByDescending: Comparator<VodItem>,
    private val activity: ContentActivity
) : Comparator<VodItem> {
    override fun compare(
        a: VodItem,
        b: VodItem
    ): Int {
        var cmp = thenByDescending.compare(a, b)
        val idB = if (activity.isSeries) b.seriesId ?: 0 else b.streamId ?: 0
        val idA = if (activity.isSeries) a.seriesId ?: 0 else a.streamId ?: 0
        if (cmp == 0) cmp = compareValues(idB, idA)
        return cmp
    }
}
