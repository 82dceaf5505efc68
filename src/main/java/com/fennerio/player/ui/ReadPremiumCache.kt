/*
 * Gives back the result of readCachedContent unchanged.
 */
package com.fennerio.player.ui

internal fun ContentActivity.readPremiumCache() = readCachedContent()
