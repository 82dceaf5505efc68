/*
 * Callable object that builds a new HTTP data source factory each time it is invoked.
 */
package com.fennerio.player.ui

import androidx.media3.datasource.DefaultHttpDataSource

object LiveDataSourceFactory : () -> DefaultHttpDataSource.Factory {
    override fun invoke(): DefaultHttpDataSource.Factory {
        // The connection times out after 8 seconds and reads after 12 seconds, and redirects may
        // switch between HTTP and HTTPS.
        return DefaultHttpDataSource.Factory()
            .setUserAgent("Flixer-Live-AndroidTV")
            .setConnectTimeoutMs(8_000)
            .setReadTimeoutMs(12_000)
            .setAllowCrossProtocolRedirects(true)
    }
}
