/*
 * Keeps up to 64 media items keyed by Int, evicting the least recently accessed entry first.
 */
package com.fennerio.player.ui

import androidx.media3.common.MediaItem

private class MediaItemCache : LinkedHashMap<Int, MediaItem>(64, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, MediaItem>?): Boolean {
        // Checked after each insert, so adding a 65th key drops the entry untouched longest.
        return size > 64
    }
}
