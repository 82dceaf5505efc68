/*
 * Fetches a stream's programs by delegating to fetchEpgPrograms, so the list is never null.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.EpgProgram

internal suspend fun LiveActivity.programs(streamId: Int): List<EpgProgram> {
    return fetchEpgPrograms(streamId)
}
