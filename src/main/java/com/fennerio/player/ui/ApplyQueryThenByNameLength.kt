/*
 * Wraps a base comparator and breaks its ties by name length, with shorter names first.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

internal class ApplyQueryThenByNameLength(
    private val base: Comparator<Pair<*, VodItem>>,
) : Comparator<Pair<*, VodItem>> {
    override fun compare(a: Pair<*, VodItem>, b: Pair<*, VodItem>): Int {
        var result = base.compare(a, b)
        if (result == 0) {
            // A null name counts as length 0, the same as an empty name, so it sorts before any
            // named item.
            result = compareValues(a.second.name?.length ?: 0, b.second.name?.length ?: 0)
        }
        return result
    }
}
