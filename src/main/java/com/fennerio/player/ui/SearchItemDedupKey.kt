package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

    // Key is "<isSeries>:<id>", falling back to the stream id and then the name.
    val SearchItemDedupKey: (VodItem) -> String = { v ->
        (v.seriesId != null).toString() + ":" + (
            v.seriesId ?: v.streamId ?: v.name
        )
    }
