/*
 * One category as the provider lists it, read by Gson; SearchActivity matches a query against the
 * name found for an item's categoryId.
 */
package com.fennerio.player.models

import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("category_name") val categoryName: String? = null,
    @SerializedName("anybox_group_id") val anyboxGroupId: String? = null,
    @SerializedName("anybox_group_name") val anyboxGroupName: String? = null,
    @SerializedName("anybox_group_icon") val anyboxGroupIcon: String? = null,
)
