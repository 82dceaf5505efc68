/*
 * Wraps the activity's cached category load in a single run call.
 */
package com.fennerio.player.ui

class CategoriesLoader(
    private val activity: SearchActivity,
) {
    fun run() = activity.loadCachedCategories()
}
