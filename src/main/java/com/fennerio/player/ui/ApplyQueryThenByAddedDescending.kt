/*
 * Wraps a base comparator and breaks its ties by each item's added value, read as a number, with
 * larger values first.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

internal class ApplyQueryThenByAddedDescending(
    private val base: Comparator<Pair<*, VodItem>>,
) : Comparator<Pair<*, VodItem>> {
    override fun compare(a: Pair<*, VodItem>, b: Pair<*, VodItem>): Int {
        var result = base.compare(a, b)
        if (result == 0) {
            // A missing or non-numeric added value counts as 0, so such items follow any item with
            // a positive value.
            val addedA = a.second.added?.toLongOrNull() ?: 0L
            val addedB = b.second.added?.toLongOrNull() ?: 0L
            result = compareValues(addedB, addedA)
        }
        return result
    }
}
