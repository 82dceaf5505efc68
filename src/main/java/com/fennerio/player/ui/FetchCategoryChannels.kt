/*
 * Loads one category's live channels by handing the category id to the activity's fetch.
 */
package com.fennerio.player.ui

private suspend fun fetchCategoryChannels(activity: LiveActivity, categoryId: String): LiveActivity.LiveChannelFetchResult {
    return activity.fetchLiveChannels(categoryId)
}
