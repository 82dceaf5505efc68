/*
 * Groups channel items under a title, category id and genre key.
 */
package com.fennerio.player.ui.adapters

import com.fennerio.player.models.VodItem

data class PremiumContentSection(
    val title: String,
    val categoryId: String?,
    val genreKey: String,
    val items: List<VodItem>
)
