/*
 * Gson type token that keeps the generic type Map of String to VodItem.
 */
package com.fennerio.player.ui

import com.fennerio.player.models.VodItem
import com.google.gson.reflect.TypeToken

class FavoriteItemsTypeToken internal constructor() : TypeToken<Map<String, VodItem>>()
