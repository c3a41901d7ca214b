/*
 * Links a price title to its parent, which is built recursively while a "parent" key is present.
 */
package ru.albetro.data.price

import com.google.gson.JsonObject

class PriceNode(price: JsonObject) {
    val title: String = price.get("title").asString
    val parent: PriceNode? = if (price.has("parent")) PriceNode(price.getAsJsonObject("parent")) else null
}
