package ru.albetro.api.organization

import com.google.gson.JsonElement
import ru.albetro.api.common.ResponseListener
import ru.albetro.api.common.SearchRequest
import ru.albetro.data.organization.OrganizationBrief

data class BranchPointsRequest(val modelResponse: ResponseListener, private var networkId: String? = null)
    : SearchRequest(modelResponse, "organization", "get_points") {

    override fun getListener(): ResponseListener? { return modelResponse; }

    fun setNetworkId(id: String?): BranchPointsRequest {
        networkId = id;
        return this;
    }

    override fun addParams(src: java.util.HashMap<String, Any?>) {
        super.addParams(src)
        // This is put after super.addParams, so it replaces any network_id already in the map. A
        // null id is still stored under the key.
        src["network_id"] = networkId;
    }

    override fun parseResult(element: JsonElement): ArrayList<OrganizationBrief> {
        val list = ArrayList<OrganizationBrief>()
        for (item in element.asJsonArray) {
            list.add(OrganizationBrief(item.asJsonObject))
        }
        return list;
    }
}
