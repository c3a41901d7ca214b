/*
 * Adds a list of title and cost pairs, read from the "prices" array, to a detailed organization
 * whose parent constructor has already run.
 */
package ru.albetro.data.organization

import android.util.Pair
import com.google.gson.JsonObject

class OrganizationWithPrices(root: JsonObject) : OrganizationDetails(root) {

    val prices = ArrayList<Pair<String, String>>()

    init {
        try {
            val pricesArray = root.get("prices").asJsonArray
            // A bad element ends the loop, and the pairs added before it stay.
            for (priceElement in pricesArray) {
                val title = priceElement.asJsonObject.get("title").asString
                val cost = priceElement.asJsonObject.get("cost").asString
                prices.add(Pair(title, cost))
            }
        } catch (ignored: Exception) {
        }
    }
}
