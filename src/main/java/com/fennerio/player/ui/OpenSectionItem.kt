/*
 * Handles a clicked section item by passing it to openItem.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

private fun ContentActivity.onSectionItemClicked(item: VodItem) {
    openItem(item)
}
