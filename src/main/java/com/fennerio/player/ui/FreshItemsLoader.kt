/*
 * A suspending wrapper that delegates to the activity's fresh search item load.
 */
package com.fennerio.player.ui

class FreshItemsLoader(
    private val activity: SearchActivity,
) {
    suspend fun run() = activity.loadFreshSearchItems()
}
