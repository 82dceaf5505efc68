package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

/**
 * Reads with the same categoryId key that saveChannelsToDisk writes under.
 */
internal fun LiveActivity.diskCachedChannels(categoryId: String?): List<VodItem>? {
    return session.getCachedLiveChannels(categoryId)
}
