package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

/**
 * Prefers streamIcon and falls back to cover; null only when both are null.
 */
private val ChannelLogoSelector = { item: VodItem -> item.streamIcon ?: item.cover }
