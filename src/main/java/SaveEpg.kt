package com.fennerio.player.ui

import com.fennerio.player.models.EpgProgram

/**
 * streamId may be null and is passed on unchanged as the key.
 */
private fun LiveActivity.saveEpg(streamId: Int?, programs: List<EpgProgram>) {
    session.saveCachedLiveEpg(streamId, programs)
}
