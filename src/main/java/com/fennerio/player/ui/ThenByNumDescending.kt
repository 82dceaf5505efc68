/*
 * Keeps the base comparator's order and breaks ties by VodItem num, larger first, treating null as
 * 0.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem

class ThenByNumDescending<T>(
    private val base: Comparator<T>,
) : Comparator<T> {
    /**
     * Both arguments are cast to VodItem, so T must be VodItem at runtime.
     */
    override fun compare(a: T, b: T): Int = base.compare(a, b).let { result ->
        if (result != 0) result else compareValues((b as VodItem).num ?: 0, (a as VodItem).num ?: 0)
    }
}
