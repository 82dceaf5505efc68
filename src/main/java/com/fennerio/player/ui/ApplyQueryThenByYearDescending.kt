package com.fennerio.player.ui

import com.fennerio.player.models.VodItem
import kotlin.comparisons.compareValues

internal class ApplyQueryThenByYearDescending(
    private val thisThenByDescending: Comparator<Pair<*, VodItem>>,
    private val activity: SearchActivity,
) : Comparator<Pair<*, VodItem>> {
    override fun compare(a: Pair<*, VodItem>, b: Pair<*, VodItem>): Int {
        var result = thisThenByDescending.compare(a, b)
        if (result == 0) {
            val valueOfA = activity.sortYear(a.second)
            val valueOfB = activity.sortYear(b.second)
            // On a tie, order by activity.sortYear descending; passing b before a reverses the
            // order.
            result = compareValues(valueOfB, valueOfA)
        }
        return result
    }
}
