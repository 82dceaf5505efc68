package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

/**
 * Hero clicks call showHero rather than opening the item directly.
 */
private fun ContentActivity.onHeroItemClicked(item: VodItem) {
    showHero(item)
}
