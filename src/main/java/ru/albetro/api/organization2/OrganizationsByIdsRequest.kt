/*
 * Asks the "organization"/"get_list_by_ids" endpoint for the organizations with the given ids and
 * turns the JSON array reply into OrganizationDetails, keeping reply order.
 */
package ru.albetro.api.organization2

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.organization.OrganizationDetails

data class OrganizationsByIdsRequest(private val modelResponse: ResponseListener, private val list: List<String>) : ApiRequest(modelResponse, "organization", "get_list_by_ids") {
    override fun getListener(): ResponseListener? = modelResponse

    override fun addParams(src: HashMap<String, Any?>) {
        // Only ids is put in; super.addParams is not called here, unlike in AnalyticsEvent.
        src["ids"] = list.toTypedArray()
    }

    override fun parseResult(element: JsonElement): ArrayList<OrganizationDetails> {
        return arrayListOf<OrganizationDetails>().also {
            // asJsonArray throws if the reply is not an array; an empty array yields an empty
            // list.
            for (json in element.asJsonArray) {
                it.add(OrganizationDetails(json.asJsonObject))
            }
        }
    }

    override fun toString(): String {
        return "SyncCachePlaces(modelResponse=$modelResponse, list=$list)"
    }
}
