/*
 * Reads a price entry whose id and title are required. Description, cost and serving are each read
 * in their own try, so a missing value leaves that property as it was.
 */
package ru.albetro.data.price

import com.google.gson.JsonObject
import ru.albetro.data.photo.ZoonPhoto

open class PriceBase(data: JsonObject, description: String? = null) {
    val id = data.get("id").asString
    val title = data.get("title").asString

    var serving: String? = null
        private set
    var description: String? = description
        private set
    var cost: String? = null
        private set

    init {
        // A JSON description replaces the constructor argument, and an empty one becomes null. If
        // reading fails, the argument stays.
        try {
            this.description = data.get("description").asString
            if(this.description != null && this.description!!.isEmpty()) {
                this.description = null
            }
        } catch (ignored: Exception) {
        }

        try {
            cost = data.get("cost").asString
        } catch (ignored: Exception) {
        }

        try {
            serving = data.get("serving").asString
            // An empty serving becomes null.
            if(serving != null && serving!!.isEmpty()) {
                serving = null
            }
        } catch (ignored: Exception) {
        }

        try {
            ZoonPhoto(data.get("photo").asJsonObject)
        } catch (ignored: Exception) {
        }
    }
}
