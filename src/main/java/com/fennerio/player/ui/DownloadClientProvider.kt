/*
 * Each call builds a new OkHttpClient that resolves hosts through UpdateDownloadDns and lets reads
 * wait up to 120 seconds.
 */
package com.fennerio.player.ui

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal val DownloadClientProvider: () -> OkHttpClient = {
    OkHttpClient.Builder()
        .dns(UpdateDownloadDns())
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()
}
