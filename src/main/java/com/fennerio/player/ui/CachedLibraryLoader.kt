/*
 * Assembles a CachedSearchLibrary from the cached categories, with the "vod" items followed by the
 * "series" items.
 */
package com.fennerio.player.ui

class CachedLibraryLoader(
    private val activity: SearchActivity,
) {
    fun run() = activity.run {
        SearchActivity.CachedSearchLibrary(
            0L,
            loadCachedCategories(),
            loadCached("vod") + loadCached("series"),
        )
    }
}
