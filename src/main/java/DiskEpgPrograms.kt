package com.fennerio.player.ui

import com.fennerio.player.models.EpgProgram

/**
 * Uses the same nullable streamId key that saveEpg writes with.
 */
private fun LiveActivity.diskEpgPrograms(streamId: Int?): List<EpgProgram> {
    return session.getCachedLiveEpg(streamId)
}
