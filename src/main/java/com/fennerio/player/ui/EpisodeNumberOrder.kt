/*
 * Orders episodes by episode number ascending, and episodes without a number sort last.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.Episode

internal class EpisodeNumberOrder : Comparator<Episode> {
    override fun compare(a: Episode, b: Episode): Int =
        compareValues(a.episodeNum ?: Int.MAX_VALUE, b.episodeNum ?: Int.MAX_VALUE)
}
