package ru.albetro.api.organization

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.organization.OrganizationSection

data class OffersRequest(val modelResponse: ResponseListener, var requestOrganizationId: String? = null)
    : ApiRequest(modelResponse, "offer", "get_list") {

    override fun getListener(): ResponseListener? { return modelResponse; }
    override fun getOwnerId(): String? { return requestOrganizationId; }

    /**
     * Each element of the result array becomes one section in order; an empty array gives an empty
     * list, a non-array result throws.
     */
    override fun parseResult(element: JsonElement): ArrayList<OrganizationSection> {
        val list = ArrayList<OrganizationSection>()
        for (item in element.asJsonArray) {
            list.add(OrganizationSection(item.asJsonObject));
        }
        return list;
    }
}
