package com.fennerio.player.models

/** Episodes are keyed by season number. */
data class SeriesInfoResponse(
    val info: SeriesItem? = null,
    val episodes: Map<String, List<Episode>>? = null,
)
