package com.fennerio.player.models

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** A movie's get_vod_info details; backdrops may be a URL, a TMDB path or an array of them. */
data class DetailInfo(
    val name: String? = null,
    @SerializedName("o_name") val originalName: String? = null,
    val plot: String? = null,
    val description: String? = null,
    val poster: String? = null,
    @SerializedName("cover_big") val cover: String? = null,
    @SerializedName("movie_image") val movieImage: String? = null,
    val rating: String? = null,
    val genre: String? = null,
    @SerializedName("releasedate") val releaseDate: String? = null,
    @SerializedName("release_date") val releaseDateAlt: String? = null,
    val duration: String? = null,
    val country: String? = null,
    val director: String? = null,
    val cast: String? = null,
    val actors: String? = null,
    @SerializedName("backdrop_path") val backdropPath: JsonElement? = null,
    val backdrop: JsonElement? = null,
)
