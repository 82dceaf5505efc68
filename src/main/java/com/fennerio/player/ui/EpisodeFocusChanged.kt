/*
 * Records the focused episode position on the activity, then switches its side chrome off.
 */
package com.fennerio.player.ui

internal class EpisodeFocusChanged(
    private val activity: DetailsActivity
) : (Int) -> Unit {
    override fun invoke(pos: Int) {
        activity.focusedEpisodeIndex = pos
        activity.setSideChromeActive(false)
    }
}
