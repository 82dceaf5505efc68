package com.fennerio.player.api

import com.fennerio.player.models.EpgResponse
import com.fennerio.player.models.PlayerApiProfile
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The provider's player_api.php at the session's base URL; "action" selects the list, and no
 * action answers the account profile.
 */
interface XtreamApi {
    @GET("player_api.php")
    suspend fun getProfile(
        @Query("username") username: String,
        @Query("password") password: String,
    ): PlayerApiProfile

    @GET("player_api.php")
    suspend fun getLiveCategories(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_live_categories",
    ): ResponseBody

    /** Null category and offset are left out, so the whole channel list comes back. */
    @GET("player_api.php")
    suspend fun getLive(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") categoryId: String? = null,
        @Query("offset") offset: Int? = null,
        @Query("action") action: String = "get_live_streams",
    ): ResponseBody

    @GET("player_api.php")
    suspend fun getShortEpg(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("stream_id") streamId: Int,
        @Query("action") action: String = "get_short_epg",
    ): EpgResponse

    @GET("player_api.php")
    suspend fun getSimpleDataTable(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("stream_id") streamId: Int,
        @Query("action") action: String = "get_simple_data_table",
    ): EpgResponse
}
