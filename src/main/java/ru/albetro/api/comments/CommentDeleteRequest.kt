/*
 * Sends the "comment" request with the "delete" action, carrying only the comment id. The owner id
 * and comment id come from the constructor or the setters before the request is built. The reply
 * body is ignored: parseResult returns a bare placeholder object.
 */
package ru.albetro.api.comments

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener

data class CommentDeleteRequest(
        private val modelResponse: ResponseListener,
        private var requestOrganizationId: String? = null,
        private var comment_id: String? = null) : ApiRequest(modelResponse, "comment", "delete") {

    override fun getListener(): ResponseListener? {
        return modelResponse
    }

    fun setCommentId(id: String?) {
        comment_id = id
    }

    override fun getOwnerId(): String? {
        return requestOrganizationId;
    }

    override fun addParams(params: HashMap<String, Any?>) {
        // A null id is passed on as null.
        params["id"] = comment_id
    }

    override fun parseResult(element: JsonElement) = Any()

    fun setRequestOrganizationId(id: String?) {
        requestOrganizationId = id
    }
}
