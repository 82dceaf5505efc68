package com.fennerio.player.models

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** A series' get_series_info details; backdrops may be a URL, a TMDB path or an array of them. */
data class SeriesItem(
    val name: String? = null,
    val plot: String? = null,
    val poster: String? = null,
    val cover: String? = null,
    val rating: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    @SerializedName("release_date") val releaseDateAlt: String? = null,
    @SerializedName("episode_run_time") val duration: String? = null,
    val country: String? = null,
    val director: String? = null,
    val cast: String? = null,
    val actors: String? = null,
    @SerializedName("backdrop_path") val backdropPath: JsonElement? = null,
    val backdrop: JsonElement? = null,
)
