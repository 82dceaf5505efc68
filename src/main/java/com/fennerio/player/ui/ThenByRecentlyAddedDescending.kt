/*
 * Breaks ties in a base comparator by the added value, newest first; added is parsed as a Long,
 * and null or non-numeric values count as 0.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

class ThenByRecentlyAddedDescending<T>(
    private val base: Comparator<T>,
) : Comparator<T> {
    /**
     * Numbers are compared, not strings, so "170" sorts before "95".
     */
    override fun compare(a: T, b: T): Int = base.compare(a, b).let { result ->
        if (result != 0) result else compareValues((b as VodItem).added?.toLongOrNull() ?: 0L, (a as VodItem).added?.toLongOrNull() ?: 0L)
    }
}
