package com.fennerio.player.api

import com.fennerio.player.models.UpdateResponse
import retrofit2.http.GET
import retrofit2.http.Query

/** Update gateway: the latest release and whether it must be installed. */
interface UpdateApi {
    @GET("app_update.php")
    suspend fun checkUpdate(
        @Query("timeout") timeoutSeconds: Int,
    ): UpdateResponse
}
