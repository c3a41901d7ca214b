/*
 * Fetches cities from the settings get_city endpoint, marks the request as using location, and
 * turns each element of the reply array into a ZoonCity.
 */
package ru.albetro.api.organization2

import com.google.gson.JsonElement

import java.util.ArrayList

import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.ZoonCity

data class CitiesRequest(val modelResponse: ResponseListener) : ApiRequest(modelResponse, "settings", "get_city") {

    override fun getListener(): ResponseListener? {
        return modelResponse
    }

    override fun usesLocation(): Boolean {
        return true
    }

    override fun parseResult(element: JsonElement): ArrayList<ZoonCity>? {
        // The list is sized to the reply array; an empty array gives an empty list, and a reply
        // that is not an array throws.
        val result = ArrayList<ZoonCity>(element.asJsonArray.size())
        for (cityElement in element.asJsonArray) {
            result.add(ZoonCity(cityElement.asJsonObject))
        }
        return result
    }

}
