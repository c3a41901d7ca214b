/*
 * Reads a top-level price category with its subcategories. Nothing is guarded, so any missing key
 * or bad "subcats" element makes construction throw.
 */
package ru.albetro.data.price

import com.google.gson.JsonObject

class PriceCategoryGroup(item: JsonObject) {
    val id = item.get("id").asString
    val title = item.get("title").asString
    val dishCount = item.get("dish_count").asInt

    val subcategories = ArrayList<ZoonPriceCategories>()

    init {
        val subcats = item.get("subcats").asJsonArray
        for (subcatElement in subcats) {
            subcategories.add(ZoonPriceCategories(subcatElement.asJsonObject))
        }
    }
}
