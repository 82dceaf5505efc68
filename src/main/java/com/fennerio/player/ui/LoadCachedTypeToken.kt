/*
 * A TypeToken subclass that gives Gson the generic SearchActivity.CachedContent type.
 */
package com.fennerio.player.ui

import com.google.gson.reflect.TypeToken

    internal class LoadCachedTypeToken : TypeToken<SearchActivity.CachedContent>()
