package com.fennerio.player.models

import com.google.gson.annotations.SerializedName

/** The provider's player_api.php answer without an action; only the expiry is read. */
data class PlayerApiProfile(
    @SerializedName("user_info") val userInfo: UserInfo? = null,
) {
    data class UserInfo(
        /** Epoch seconds as text. */
        @SerializedName("exp_date") val expDate: String? = null,
    )
}
