package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

import kotlin.collections.IndexedValue

private class OrderedLiveChannelsComparator<T> : Comparator<IndexedValue<VodItem>> {
    override fun compare(o: IndexedValue<VodItem>, o1: IndexedValue<VodItem>): Int {
        // Channels with a null num sort last, tying with num equal to Int.MAX_VALUE.
        return compareValues(o.value.num ?: Int.MAX_VALUE, o1.value.num ?: Int.MAX_VALUE)
    }
}
