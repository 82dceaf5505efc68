/*
 * The update gateway's answer to checkUpdate. Every field is nullable, so a missing has_update or
 * force_update reads as null rather than false.
 */
package com.fennerio.player.models

import com.google.gson.annotations.SerializedName

data class UpdateResponse(
    @SerializedName("has_update") val hasUpdate: Boolean? = null,
    @SerializedName("force_update") val forceUpdate: Boolean? = null,
    @SerializedName("apk_url") val apkUrl: String? = null,
    @SerializedName("latest_version_name") val latestVersionName: String? = null,
    @SerializedName("latest_version_code") val latestVersionCode: Int? = null,
    val changelog: String? = null,
)
