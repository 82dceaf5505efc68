package com.fennerio.player.ui

import com.fennerio.player.models.EpgProgram

/**
 * streamId is passed on unchanged as the key.
 */
internal fun LiveActivity.saveDiskPrograms(streamId: Int, programs: List<EpgProgram>) {
    session.saveCachedLiveEpg(streamId, programs)
}
