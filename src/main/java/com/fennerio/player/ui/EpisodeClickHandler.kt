/*
 * Adapts a DetailsActivity into an episode click callback that forwards the episode to
 * playEpisode.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.Episode

internal class EpisodeClickHandler(
    private val activity: DetailsActivity
) : (Episode) -> Unit {
    override fun invoke(ep: Episode) {
        activity.playEpisode(ep)
    }
}
