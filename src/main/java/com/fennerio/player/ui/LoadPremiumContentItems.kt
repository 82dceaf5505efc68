/*
 * Returns whatever loadItemsForScreen yields for the given categories, as a private suspending
 * extension.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.Category
import com.fennerio.player.models.VodItem

private suspend fun ContentActivity.loadPremiumContentItems(categories: List<Category>): List<VodItem> =
    loadItemsForScreen(categories)
