/*
 * Function object that hands episode focus moves to the activity and returns its result.
 */
package com.fennerio.player.ui

internal class EpisodeFocusMover(
    private val activity: DetailsActivity
) : (Int, Int) -> Boolean {
    override fun invoke(from: Int, direction: Int): Boolean = activity.moveEpisodeFocus(from, direction)
}
