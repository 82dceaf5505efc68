/*
 * Stores a category's channel list in the live-channel cache of the activity's session.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

private fun saveCachedChannels(activity: LiveActivity, categoryId: String, channels: List<VodItem>) {
    activity.session.saveCachedLiveChannels(categoryId, channels)
}
