package ru.albetro.api.organization

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import ru.albetro.api.common.ResponseListener
import ru.albetro.api.common.SearchRequest
import ru.albetro.data.organization.OrganizationDetails

class OrganizationListRequest(val modelResponse: ResponseListener, private var networkId: String? = null) :
    SearchRequest(modelResponse, "organization") {

    override fun getListener(): ResponseListener? { return modelResponse; }

    fun setNetworkId(networkId: String?): OrganizationListRequest {
        this.networkId = networkId;
        return this;
    }

    /**
     * Only the "PLACES_PAGE" error yields Pair(true, true), and any other error string returns
     * null. The object must hold a string "error" member, or asString fails.
     */
    override fun validateError(element: JsonObject): Pair<Boolean, Boolean>? {
        val error = element.get("error")
        if ("PLACES_PAGE".equals(error.asString)) {
            return Pair(true, true)
        } else {
            return null;
        }
    }

    // Int.MIN_VALUE means no page was set; the first page is requested then
    private var page: Int = Int.MIN_VALUE;
    fun setPage(page: Int): OrganizationListRequest {
        this.page = page;
        return this;
    }

    private var ids: Array<String>? = null;

    fun setIds(ids: Array<String>?): OrganizationListRequest {
        this.ids = ids;
        // page becomes 1, though addParams ignores page while ids is non-empty.
        this.page = 1;
        return this;
    }

    // Explicit ids take precedence over paging through the network's list
    override fun addParams(src: HashMap<String, Any?>) {
        val action: String
        // An empty array counts like null and falls back to the network list.
        if (ids.isNullOrEmpty()) {
            action = "get_list";
            src.put("network_id", networkId);
            // For example, with no setPage this sends 1, and setPage(3) sends 3.
            src.put("page", if (page > Int.MIN_VALUE) page else 1);
        } else {
            action = "get_list_by_ids";
            src.put("ids", ids!!);
        }
        setAction(action);
        super.addParams(src);
    }

    override fun parseResult(element: JsonElement): ArrayList<OrganizationDetails> {
        val list = ArrayList<OrganizationDetails>()
        for (item in element.asJsonArray) {
            list.add(OrganizationDetails(item.asJsonObject));
        }
        return list;
    }
}
