/*
 * Gives a channel's logo URL: the stream icon, else the cover, else null.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

internal val VodItem.channelLogoUrl: String? get() = streamIcon ?: cover
