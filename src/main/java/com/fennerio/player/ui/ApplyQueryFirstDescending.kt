/*
 * Orders pairs by their first value, largest first; swapping the arguments to compareValues also
 * puts null values last.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

internal class ApplyQueryFirstDescending : Comparator<Pair<*, VodItem>> {
    override fun compare(a: Pair<*, VodItem>, b: Pair<*, VodItem>): Int =
        compareValues(b.first as Comparable<*>?, a.first as Comparable<*>?)
}
