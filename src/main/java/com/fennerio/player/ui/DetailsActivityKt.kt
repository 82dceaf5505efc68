/*
 * Declares a private millisecond guard constant for the episodes header.
 */
package com.fennerio.player.ui

private const val EPISODES_HEADER_GUARD_MS = 260L
