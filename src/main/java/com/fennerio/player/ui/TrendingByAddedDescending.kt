/*
 * Uses the given comparator first and breaks its ties by the numeric added value, newest first.
 * Missing or unparseable values count as 0, so "300" sorts before "abc".
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

class TrendingByAddedDescending(
    private val thenByDescending: Comparator<VodItem>
) : Comparator<VodItem> {
    override fun compare(
        a: VodItem,
        b: VodItem
    ): Int {
        var cmp = thenByDescending.compare(a, b)
        val addedB = b.added?.toLongOrNull() ?: 0L
        val addedA = a.added?.toLongOrNull() ?: 0L
        if (cmp == 0) cmp = compareValues(addedB, addedA)
        return cmp
    }
}
