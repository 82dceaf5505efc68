/*
 * Waits 180 ms, then applies the captured text as the query, using an empty string for null and
 * passing false.
 */
package com.fennerio.player.ui

import kotlinx.coroutines.delay

class QueryDebouncer(
    private val activity: SearchActivity,
    private val text: CharSequence?,
) {
    suspend fun run() {
        delay(180)
        activity.applyQuery(text?.toString().orEmpty(), false)
    }
}
