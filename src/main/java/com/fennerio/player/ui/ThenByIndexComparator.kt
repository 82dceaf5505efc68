/*
 * Wraps a channel comparator and breaks its ties by each item's original list index, making the
 * order stable.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

private class ThenByIndexComparator(
    private val comparator: Comparator<IndexedValue<VodItem>>
) : Comparator<IndexedValue<VodItem>> {
    override fun compare(a: IndexedValue<VodItem>, b: IndexedValue<VodItem>): Int {
        val primary = comparator.compare(a, b)
        // Example: channels both numbered 5 at indexes 3 and 1 compare equal first, so index 1
        // sorts ahead.
        return if (primary == 0) compareValues(a.index, b.index) else primary
    }
}
