package com.fennerio.player.models

import com.google.gson.annotations.SerializedName

/** The provider's get_short_epg / get_simple_data_table answer. */
data class EpgResponse(
    @SerializedName("epg_listings") val epgList: List<EpgProgram>? = null,
)
