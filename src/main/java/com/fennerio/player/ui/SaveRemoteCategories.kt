/*
 * Writes the fetched categories to the session cache, where cachedCategories later reads them.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.Category

internal fun LiveActivity.saveRemoteCategories(remoteCategories: List<Category>) {
    session.saveCachedLiveCategories(remoteCategories)
}
