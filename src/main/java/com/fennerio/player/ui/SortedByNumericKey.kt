/*
 * Orders pairs by their string key parsed as an integer, so "9" comes before "10" and non-numeric
 * keys sort last.
 */
package com.fennerio.player.ui

internal class SortedByNumericKey : Comparator<Pair<String, *>> {
    override fun compare(a: Pair<String, *>, b: Pair<String, *>): Int =
        compareValues(a.first.toIntOrNull() ?: Int.MAX_VALUE, b.first.toIntOrNull() ?: Int.MAX_VALUE)
}
