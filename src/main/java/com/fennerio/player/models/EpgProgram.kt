package com.fennerio.player.models

import com.google.gson.annotations.SerializedName

/**
 * One EPG entry; title and description may be Base64. Timestamps are epoch seconds, start and end
 * "yyyy-MM-dd HH:mm:ss".
 */
data class EpgProgram(
    val title: String? = null,
    val description: String? = null,
    val start: String? = null,
    val end: String? = null,
    @SerializedName("start_timestamp") val startTimestamp: Long? = null,
    @SerializedName("stop_timestamp") val stopTimestamp: Long? = null,
)
