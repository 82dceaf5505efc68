/*
 * Declares Retrofit suspend calls that POST form-encoded fields to api.php on the base URL. One
 * activates by code and signature, the other by MAC and pass. Both decode into ActivationResponse.
 */
package com.fennerio.player.api

import com.fennerio.player.models.ActivationResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Activation endpoints: by signed code or by MAC address.
 */
interface ActivationApi {
    @FormUrlEncoded
    @POST("api.php")
    suspend fun activateCode(
        @Field("code") code: String,
        @Field("signature") signature: String
    ): ActivationResponse

    @FormUrlEncoded
    @POST("api.php")
    suspend fun activateMac(
        @Field("mac") mac: String,
        @Field("pass") pass: String = "ACTIVATION_PASS_PLACEHOLDER"
    ): ActivationResponse
}
