/*
 * Uses the given comparator first and breaks its ties by title ascending, with missing titles
 * counted as empty.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.Episode

internal class EpisodeTitleOrder(
    private val thenBy: Comparator<Episode>
) : Comparator<Episode> {
    override fun compare(a: Episode, b: Episode): Int {
        var r = thenBy.compare(a, b)
        if (r == 0) r = compareValues(a.title ?: "", b.title ?: "")
        return r
    }
}
