package ru.albetro.api.organization

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.organization.Organization

data class InfoRequest(val modelResponse: ResponseListener, var requestOrganizationId: String? = null)
    : ApiRequest(modelResponse, "organization", "get") {

    override fun getListener(): ResponseListener? { return modelResponse; }
    override fun getOwnerId(): String? { return requestOrganizationId; }

    /**
     * The result must be a JSON object, otherwise asJsonObject throws; the whole object goes to
     * Organization.
     */
    override fun parseResult(element: JsonElement): Organization {
        return Organization(element.asJsonObject);
    }
}
