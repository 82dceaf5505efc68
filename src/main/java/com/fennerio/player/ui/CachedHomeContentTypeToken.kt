/*
 * A Gson type token that captures the cached home content type for deserialization.
 */
package com.fennerio.player.ui

import com.google.gson.reflect.TypeToken

internal class CachedHomeContentTypeToken : TypeToken<HomeActivity.CachedHomeContent>()
