package ru.albetro.api.organization

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.comment.ZoonComment

data class CommentsRequest(val modelResponse: ResponseListener, var requestOrganizationId: String? = null,
                           var sort_type: String = "default", var page: Int = 1)
    : ApiRequest(modelResponse, "comment", "get_list") {

    override fun addParams(src: java.util.HashMap<String, Any?>) {
        src.put("sort_type", sort_type)
        src.put("page", page);
    }

    override fun getListener(): ResponseListener? { return modelResponse; }
    override fun getOwnerId(): String? { return requestOrganizationId; }

    override fun parseResult(element: JsonElement): ArrayList<ZoonComment> {
        val list = ArrayList<ZoonComment>();
        for (item in element.asJsonArray) {
            // A null requestOrganizationId throws here on the first item. An empty reply array
            // never reaches this check and returns an empty list.
            val ownerId: String = getOwnerId()!!;
            list.add(ZoonComment(ownerId, item.asJsonObject));
        }
        return list;
    }
}
