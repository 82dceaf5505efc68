package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

import kotlin.collections.IndexedValue

private class ThenByIndexComparator<T>(
    private val comparator: Comparator<IndexedValue<VodItem>>
) : Comparator<IndexedValue<VodItem>> {
    override fun compare(o: IndexedValue<VodItem>, o1: IndexedValue<VodItem>): Int {
        val primary = comparator.compare(o, o1)
        // Equal primary keys fall back to the original list position, so ties keep input order.
        return if (primary == 0) compareValues(o.index, o1.index) else primary
    }
}
