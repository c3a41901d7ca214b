/*
 * Asks "organization"/"get_points" and maps each object in the reply array to an
 * OrganizationBrief, returning them in order as a List.
 */
package ru.albetro.api.search

import com.google.gson.JsonElement
import ru.albetro.api.common.ResponseListener
import ru.albetro.api.common.SearchRequest
import ru.albetro.data.organization.OrganizationBrief

class PointsRequest(private val modelResponse: ResponseListener) : SearchRequest(modelResponse, channel = "organization", action = "get_points") {

    override fun parseResult(element: JsonElement): Any? {
        val collection = element.asJsonArray
                .map { it.asJsonObject }
                .map { OrganizationBrief(it) }
        return collection
    }

    override fun getListener(): ResponseListener = modelResponse

}
