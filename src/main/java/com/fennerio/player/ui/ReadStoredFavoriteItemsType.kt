/*
 * Gson type token capturing Map<String, VodItem>, keeping its generic arguments past erasure.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem
import com.google.gson.reflect.TypeToken

private class ReadStoredFavoriteItemsType : TypeToken<Map<String, VodItem>>()
