/*
 * Passes categories and items straight to writeCachedContent, while readPremiumCache reads back
 * through readCachedContent.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem

internal fun ContentActivity.writePremiumCache(categories: List<Category>, items: List<VodItem>) {
    writeCachedContent(categories, items)
}
