/*
 * Captures the SearchActivity.CachedContent type so Gson can deserialize cached search content.
 */
package com.fennerio.player.ui

import com.google.gson.reflect.TypeToken

    internal class LoadCachedCategoriesTypeToken : TypeToken<SearchActivity.CachedContent>()
