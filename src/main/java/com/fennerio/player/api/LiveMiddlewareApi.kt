package com.fennerio.player.api

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Live bridge on the admin-panel host: it reads the live lists from the given server with the
 * account's provider credentials.
 */
interface LiveMiddlewareApi {
    @GET("live_bridge.php")
    suspend fun getLiveCategories(
        @Query("server") server: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_live_categories",
    ): ResponseBody

    /** A null category is left out, so all channels come back. */
    @GET("live_bridge.php")
    suspend fun getLiveStreams(
        @Query("category_id") categoryId: String?,
        @Query("server") server: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_live_streams",
    ): ResponseBody
}
