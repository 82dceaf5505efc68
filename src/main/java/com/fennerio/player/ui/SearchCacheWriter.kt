/*
 * Holds a category list and a list of fresh items, and on run hands both to the activity's search
 * cache write.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem

class SearchCacheWriter(
    private val activity: SearchActivity,
    private val categories: List<Category>,
    private val fresh: List<VodItem>,
) {
    fun run() = activity.writeSearchCache(categories, fresh)
}
