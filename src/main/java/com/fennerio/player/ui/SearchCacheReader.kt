/*
 * Wraps the activity's search cache read in a single run call.
 */
package com.fennerio.player.ui

class SearchCacheReader(
    private val activity: SearchActivity,
) {
    fun run() = activity.readSearchCache()
}
