/*
 * Private wrapper that returns fetchLiveChannels' result for one category without changing it.
 */
package com.fennerio.player.ui

private suspend fun LiveActivity.fetchChannelsResult(categoryId: String): LiveActivity.LiveChannelFetchResult {
    return fetchLiveChannels(categoryId)
}
