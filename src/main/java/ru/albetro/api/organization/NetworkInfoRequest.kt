package ru.albetro.api.organization

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.organization.network.OrganizationProfile

data class NetworkInfoRequest(val modelResponse: ResponseListener, var requestOrganizationId: String? = null)
    : ApiRequest(modelResponse, "network", "get") {

    override fun getListener(): ResponseListener? { return modelResponse; }
    override fun getOwnerId(): String? { return requestOrganizationId; }

    override fun addParams(src: java.util.HashMap<String, Any?>) {
        // The id is not given to the ApiRequest constructor; this "id" parameter carries it, and a
        // null id is put as null.
        src.put("id", getOwnerId())
    }

    override fun parseResult(element: JsonElement): OrganizationProfile {
        return OrganizationProfile(element.asJsonObject);
    }
}
