/*
 * Wraps a base comparator and breaks its ties by the year SearchActivity.sortYear gives each item,
 * with larger years first.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

internal class ApplyQueryThenByYearDescending(
    private val base: Comparator<Pair<*, VodItem>>,
    private val activity: SearchActivity,
) : Comparator<Pair<*, VodItem>> {
    override fun compare(a: Pair<*, VodItem>, b: Pair<*, VodItem>): Int {
        var result = base.compare(a, b)
        if (result == 0) {
            // sortYear runs for both items on every tied comparison, so one sort may call it many
            // times for the same item.
            val yearA = activity.sortYear(a.second)
            val yearB = activity.sortYear(b.second)
            result = compareValues(yearB, yearA)
        }
        return result
    }
}
