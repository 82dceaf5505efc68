/*
 * One episode from a series' episode map, which SeriesInfoResponse keys by season; any field may
 * be missing.
 */
package com.fennerio.player.models

import com.google.gson.annotations.SerializedName

data class Episode(
    val id: Int? = null,
    @SerializedName("episode_num") val episodeNum: Int? = null,
    val title: String? = null,
    @SerializedName("container_extension") val containerExtension: String? = null,
)
