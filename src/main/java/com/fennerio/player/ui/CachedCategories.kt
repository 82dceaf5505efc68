/*
 * Returns live categories from the session cache, passing any null through unchanged.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.Category

internal fun LiveActivity.cachedCategories(): List<Category>? {
    return session.getCachedLiveCategories()
}
