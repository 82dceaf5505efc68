/*
 * Resolves hostnames by delegating unchanged to the system resolver.
 */
package com.fennerio.player.ui

import java.net.InetAddress
import okhttp3.Dns

class UpdateDownloadDns internal constructor() : Dns {
    override fun lookup(hostname: String): List<InetAddress> = Dns.SYSTEM.lookup(hostname)
}
