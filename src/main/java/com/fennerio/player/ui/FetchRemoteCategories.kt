/*
 * Asks the live middleware API for categories with the activity's username and password, then
 * parses the response into Category objects through ApiResponseParser.
 */
package com.fennerio.player.ui

import com.fennerio.player.api.ApiResponseParser
import com.fennerio.player.models.Category

internal suspend fun LiveActivity.fetchRemoteCategories(): List<Category> {
    return ApiResponseParser.categoryList(
        liveMiddlewareApi.getLiveCategories(
            server = "http://portal.example",
            username = username,
            password = password
        )
    )
}
