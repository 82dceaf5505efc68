/*
 * The provider's get_vod_info answer; the movie's details sit under info.
 */
package com.fennerio.player.models

data class VodInfoResponse(
    val info: DetailInfo? = null,
)
