/*
 * A VodItem click handler that ignores every item it receives.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

object NoOpVodItemClick : (VodItem) -> Unit {
        override fun invoke(item: VodItem) = Unit
    }
