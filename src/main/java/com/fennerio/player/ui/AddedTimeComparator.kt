package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

// Tie-breaker: newer "added" timestamps first; missing or unparsable values count as 0.
class AddedTimeComparator<T>(
    private val thenByDescending: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int = run {
        val previousCompare = thenByDescending.compare(a, b)
        if (previousCompare != 0) return@run previousCompare

        // The base comparator decides first. A value like "abc" counts as 0, so "5" sorts ahead of
        // it.
        val aTime = (a as VodItem).added?.toLongOrNull() ?: 0L
        val bTime = (b as VodItem).added?.toLongOrNull() ?: 0L
        return@run bTime.compareTo(aTime)
    }
}
