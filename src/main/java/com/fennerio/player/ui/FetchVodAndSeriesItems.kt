/*
 * Builds one list of VOD and series items from the proxy API by running two fetches in parallel on
 * the IO dispatcher. One fetch reads page 1, up to 40 items, for each of the first 10 VOD
 * categories. The other reads the first 40 series, and runs per-category series requests only when
 * that list is empty. Each fetch catches its own failure and returns an empty list in its place.
 */
package com.fennerio.player.ui

import com.fennerio.player.api.ApiClient
import com.fennerio.player.api.ApiResponseParser
import com.fennerio.player.models.VodItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

    internal suspend fun CoroutineScope.fetchVodAndSeriesItems(): List<VodItem> {
        val api = ApiClient.fennerioProxyApi()
        val vodDeferred = async(Dispatchers.IO) {
            runCatching {
                // take(10) limits the number of category requests, whatever the category list
                // returns.
                val cats = ApiResponseParser.categoryList(api.getVodCategories()).take(10)
                cats.flatMap { c ->
                    ApiResponseParser.vodList(
                        api.getVod(
                            categoryId = c.categoryId,
                            limit = 40,
                            page = 1,
                        ),
                    )
                }
            }.getOrElse { emptyList() }
        }
        val serDeferred = async(Dispatchers.IO) {
            runCatching {
                val all = ApiResponseParser.vodList(
                    api.getSeries(
                        limit = 40,
                        page = 1,
                    ),
                )
                if (all.isNotEmpty()) {
                    // This leaves only the runCatching block, so the non-empty unfiltered list
                    // becomes this fetch's result.
                    return@runCatching all
                }
                // Fall back to per-category requests when the unfiltered list is empty.
                val cats = ApiResponseParser.categoryList(api.getSeriesCategories()).take(10)
                cats.flatMap { c ->
                    ApiResponseParser.vodList(
                        api.getSeries(
                            categoryId = c.categoryId,
                            limit = 40,
                            page = 1,
                        ),
                    )
                }
            }.getOrElse { emptyList() }
        }
        // Both fetches start before either await, so they overlap. VOD items come before series
        // items in the result.
        return vodDeferred.await() + serDeferred.await()
    }
