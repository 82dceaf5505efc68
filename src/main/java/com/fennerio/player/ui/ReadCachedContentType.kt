/*
 * Gson type token that captures ContentActivity.CachedContent for deserialization.
 */
package com.fennerio.player.ui

import com.google.gson.reflect.TypeToken

private class ReadCachedContentType : TypeToken<ContentActivity.CachedContent>()
