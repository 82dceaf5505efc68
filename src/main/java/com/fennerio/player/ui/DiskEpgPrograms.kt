package com.fennerio.player.ui

import com.fennerio.player.models.EpgProgram

/**
 * Uses the same streamId key that saveDiskPrograms writes with.
 */
internal fun LiveActivity.diskPrograms(streamId: Int): List<EpgProgram>? {
    return session.getCachedLiveEpg(streamId)
}
