/*
 * Orders items by the wrapped comparator first, then by descending num.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

// Tie-breaker: higher "num" first; missing values count as 0.
class NumComparator<T>(
    private val thenByDescending: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int = run {
        val previousCompare = thenByDescending.compare(a, b)
        if (previousCompare != 0) return@run previousCompare

        // Both items are cast to VodItem, so other types throw ClassCastException; if the wrapped
        // comparator ties, nums 3 and 7 put 7 first.
        val aNum = (a as VodItem).num ?: 0
        val bNum = (b as VodItem).num ?: 0
        return@run bNum.compareTo(aNum)
    }
}
