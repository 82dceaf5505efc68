/*
 * Accepts items that have a non-blank name and a non-blank first non-null image among poster,
 * cover and streamIcon.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

    internal val SearchItemHasNameAndPoster: (VodItem) -> Boolean = { v ->
        !v.name.isNullOrBlank() && !(v.poster ?: v.cover ?: v.streamIcon).isNullOrBlank()
    }
