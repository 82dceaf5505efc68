/*
 * Connection constants; ENDPOINT is BASE_URL plus the script path, used by every request.
 */
package com.fennerio.player.api

object FennerioProxyConfig {
    const val BASE_URL = "https://panel.example/"
    const val APP_KEY = "YOUR_APP_KEY"
    const val ENDPOINT = "${BASE_URL}flixer_media_api.php"
}
