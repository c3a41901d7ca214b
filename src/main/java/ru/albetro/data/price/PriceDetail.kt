/*
 * Extends a price entry with a parent chain and subcategories, and builds a breadcrumb from that
 * chain.
 */
package ru.albetro.data.price

import com.google.gson.JsonObject

class PriceDetail(price: JsonObject) : PriceBase(price) {
    val subcategories = ArrayList<ZoonPriceCategories>()

    private var parent: PriceNode? = null
    var dishCount = 0
        private set

    init {
        try {
            parent = PriceNode(price.getAsJsonObject("parent"))
        } catch (ignored: Exception) {
        }

        // dish_count and subcats share one try, so a failed dish_count skips subcats. An empty
        // subcats array makes the entry itself its only subcategory.
        try {
            dishCount = price.get("dish_count").asInt
            val subCats = price.get("subcats").asJsonArray
            if (subCats.size() == 0) {
                subcategories.add(ZoonPriceCategories(price))
            } else {
                for (subCatElement in subCats) {
                    val subCatObject = subCatElement.asJsonObject
                    subcategories.add(ZoonPriceCategories(subCatObject))
                }
            }
        } catch (ignored: Exception) {
        }
    }

    fun hasParent(): Boolean {
        return parent != null
    }

    /**
     * Appends each title plus an arrow, from the nearest parent upward, with an arrow after the
     * last one too. A parent Soups under Menu gives "Soups → Menu → ", and no parent gives an
     * empty string.
     */
    fun getBreadcrumb(): String {
        val builder = StringBuilder()
        var parentNode = parent
        while (parentNode != null) {
            builder.append(parentNode.title).append(" \u2192 ")
            parentNode = parentNode.parent
        }
        return builder.toString()
    }
}
