/*
 * Loads the account profile and, when it carries a positive numeric expiry timestamp, saves it to
 * the session, shows it formatted, and redraws account information. Otherwise nothing on screen
 * changes.
 */
package com.fennerio.player.ui

import com.fennerio.player.api.ApiClient

suspend fun HomeActivity.loadPlayerApiProfile(
    baseUrl: String,
    username: String,
    password: String,
) {
    // Any failure in the request becomes null, so the profile step is skipped quietly.
    val profile = runCatching {
        ApiClient.xtreamApi(baseUrl).getProfile(
            username = username,
            password = password,
        )
    }.getOrNull()

    // A missing, non-numeric, zero or negative expiry value ends the call here, before anything is
    // saved.
    val expTimestamp = profile?.userInfo?.expDate?.toLongOrNull()?.takeIf { it > 0L } ?: return
    session.saveExpDate(expTimestamp)
    binding.expiryValue.text = formatExpirationDate(expTimestamp)
    renderAccountInformation()
}
