/*
 * Orders indexed channels by channel number, with unnumbered channels sorting after all numbered
 * ones.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

private class OrderedLiveChannelsComparator : Comparator<IndexedValue<VodItem>> {
    override fun compare(a: IndexedValue<VodItem>, b: IndexedValue<VodItem>): Int {
        // A null num becomes Int.MAX_VALUE, so it ties with a channel whose number is exactly
        // Int.MAX_VALUE.
        return compareValues(a.value.num ?: Int.MAX_VALUE, b.value.num ?: Int.MAX_VALUE)
    }
}
