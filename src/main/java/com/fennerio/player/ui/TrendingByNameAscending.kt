/*
 * Uses the given comparator first and breaks its ties by name ascending in plain String order,
 * which is case-sensitive. Missing names count as empty.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

class TrendingByNameAscending(
    private val thenBy: Comparator<VodItem>
) : Comparator<VodItem> {
    override fun compare(
        a: VodItem,
        b: VodItem
    ): Int {
        var cmp = thenBy.compare(a, b)
        val curName = a.name ?: ""
        val prevName = b.name ?: ""
        if (cmp == 0) cmp = compareValues(curName, prevName)
        return cmp
    }
}
