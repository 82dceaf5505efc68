/*
 * Uses the given comparator first and breaks its ties by num in descending order, for example 12
 * before 3. A missing num counts as 0.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

class RecentlyAddedByNumDescending(
    private val thenByDescending: Comparator<VodItem>
) : Comparator<VodItem> {
    override fun compare(
        a: VodItem,
        b: VodItem
    ): Int {
        var cmp = thenByDescending.compare(a, b)
        val numB = b.num ?: 0
        val numA = a.num ?: 0
        if (cmp == 0) cmp = compareValues(numB, numA)
        return cmp
    }
}
