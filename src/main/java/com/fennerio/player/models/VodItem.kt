package com.fennerio.player.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One movie, series or live channel as the provider lists it. Serializable, so it can travel in an
 * Intent extra.
 */
data class VodItem(
    val name: String? = null,
    @SerializedName("stream_id") val streamId: Int? = null,
    @SerializedName("series_id") val seriesId: Int? = null,
    @SerializedName("category_id") val categoryId: String? = null,
    val poster: String? = null,
    val cover: String? = null,
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("container_extension") val ext: String? = null,
    val plot: String? = null,
    val year: String? = null,
    val genre: String? = null,
    val rating: String? = null,
    val releaseDate: String? = null,
    @SerializedName("release_date") val releaseDateAlt: String? = null,
    val added: String? = null,
    val num: Int? = null,
    @SerializedName("episode_run_time") val episodeRunTime: String? = null,
    val type: String? = null,
) : Serializable {
    /** The same item in the provider's spelling (stream_id, stream_icon, ...); streamImage is the poster. */
    constructor(
        name: String?,
        stream_id: Int?,
        series_id: Int?,
        streamImage: String?,
        cover: String?,
        stream_icon: String?,
        container_extension: String?,
        plot: String?,
    ) : this(
        name = name,
        streamId = stream_id,
        seriesId = series_id,
        poster = streamImage,
        cover = cover,
        streamIcon = stream_icon,
        ext = container_extension,
        plot = plot,
    )

    val title: String get() = name.orEmpty()

    val posterUrl: String get() = poster ?: cover ?: streamIcon.orEmpty()
}
