/*
 * A Gson TypeToken that gives Gson the full CachedSearchLibrary type for reading it.
 */
package com.fennerio.player.ui

import com.google.gson.reflect.TypeToken

class SearchCachedLibraryType : TypeToken<SearchActivity.CachedSearchLibrary>()
