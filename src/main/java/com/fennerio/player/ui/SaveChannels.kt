/*
 * Stores a category's channels in the session cache, where diskCachedChannels reads them back by
 * the same categoryId.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

internal fun LiveActivity.saveChannelsToDisk(categoryId: String?, channels: List<VodItem>) {
    session.saveCachedLiveChannels(categoryId, channels)
}
