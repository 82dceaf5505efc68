/*
 * Declares the proxy's Retrofit calls. Every call goes to the single absolute ENDPOINT URL and
 * picks the operation through the action query parameter, with the app key sent as a query
 * parameter by default. Each call returns the raw ResponseBody, whose text ApiResponseParser is
 * built to interpret.
 */
package com.fennerio.player.api

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

interface FennerioProxyApi {
    @GET(FennerioProxyConfig.ENDPOINT)
    suspend fun getVodCategories(
        @Query("app_key") appKeyQuery: String = FennerioProxyConfig.APP_KEY,
        @Query("action") action: String = "get_vod_categories",
    ): ResponseBody

    /**
     * A null categoryId leaves category_id out of the request, because Retrofit omits null query
     * values. limit and page default to the first 40 items, and getSeries pages the same way.
     */
    @GET(FennerioProxyConfig.ENDPOINT)
    suspend fun getVod(
        @Query("app_key") appKeyQuery: String = FennerioProxyConfig.APP_KEY,
        @Query("action") action: String = "get_vod_streams",
        @Query("category_id") categoryId: String? = null,
        @Query("limit") limit: Int = 40,
        @Query("page") page: Int = 1,
    ): ResponseBody

    @GET(FennerioProxyConfig.ENDPOINT)
    suspend fun getVodInfoRaw(
        @Query("app_key") appKeyQuery: String = FennerioProxyConfig.APP_KEY,
        @Query("action") action: String = "get_vod_info",
        @Query("vod_id") vod_id: Int,
    ): ResponseBody

    @GET(FennerioProxyConfig.ENDPOINT)
    suspend fun getSeriesCategories(
        @Query("app_key") appKeyQuery: String = FennerioProxyConfig.APP_KEY,
        @Query("action") action: String = "get_series_categories",
    ): ResponseBody

    @GET(FennerioProxyConfig.ENDPOINT)
    suspend fun getSeries(
        @Query("app_key") appKeyQuery: String = FennerioProxyConfig.APP_KEY,
        @Query("action") action: String = "get_series",
        @Query("category_id") categoryId: String? = null,
        @Query("limit") limit: Int = 40,
        @Query("page") page: Int = 1,
    ): ResponseBody

    @GET(FennerioProxyConfig.ENDPOINT)
    suspend fun getSeriesInfoRaw(
        @Query("app_key") appKeyQuery: String = FennerioProxyConfig.APP_KEY,
        @Query("action") action: String = "get_series_info",
        @Query("series_id") series_id: Int,
    ): ResponseBody

    /**
     * action and ext have no defaults and must be supplied. stream_id and episode_id are each sent
     * only when non-null, so one call can target either a stream or an episode.
     */
    @GET(FennerioProxyConfig.ENDPOINT)
    suspend fun getPlaybackUrlRaw(
        @Query("app_key") appKeyQuery: String = FennerioProxyConfig.APP_KEY,
        @Query("action") action: String,
        @Query("stream_id") stream_id: Int? = null,
        @Query("episode_id") episode_id: Int? = null,
        @Query("ext") ext: String,
    ): ResponseBody
}
