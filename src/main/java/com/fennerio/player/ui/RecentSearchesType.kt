/*
 * A Gson TypeToken that keeps the List<String> element type for deserialization.
 */
package com.fennerio.player.ui

import com.google.gson.reflect.TypeToken

class RecentSearchesType : TypeToken<List<String>>()
