/*
 * Opens a clicked section's genre page using its title, categoryId and genreKey.
 */
package com.fennerio.player.ui

import com.fennerio.player.ui.adapters.PremiumContentSection

private fun ContentActivity.onSectionClicked(section: PremiumContentSection) {
    openGenrePage(section.title, section.categoryId, section.genreKey)
}
