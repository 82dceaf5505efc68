/*
 * Asks the update API for the current update information, passing a five-second timeout.
 */
package com.fennerio.player.ui

import com.fennerio.player.api.ApiClient
import com.fennerio.player.models.UpdateResponse

internal suspend fun HomeActivity.checkUpdateRequest(): UpdateResponse {
    return ApiClient.updateApi().checkUpdate(timeoutSeconds = 5)
}
