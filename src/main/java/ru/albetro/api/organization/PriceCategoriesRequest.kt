/*
 * Loads the top-level price list categories of an organization through the "pricelist" request
 * with the "get_parents" action. The organization id can be set after construction and is reported
 * as the owner id. Each element of the reply array becomes a PriceCategoryGroup.
 */
package ru.albetro.api.organization

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.price.PriceCategoryGroup

data class PriceCategoriesRequest(private val modelResponse: ResponseListener, private var requestOrganizationId: String? = null) : ApiRequest(modelResponse, "pricelist", "get_parents") {
    override fun getListener(): ResponseListener? {
        return modelResponse
    }

    override fun parseResult(element: JsonElement): ArrayList<PriceCategoryGroup>? {
        // An empty array yields an empty list, not null.
        return ArrayList<PriceCategoryGroup>().also { list ->
            element.asJsonArray.forEach { list.add(PriceCategoryGroup(it.asJsonObject)) }
        }
    }

    fun setRequestOrganizationId(id: String?) {
        requestOrganizationId = id
    }

    override fun getOwnerId(): String? {
        return requestOrganizationId;
    }
}
