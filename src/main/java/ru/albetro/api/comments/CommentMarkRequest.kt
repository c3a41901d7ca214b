/*
 * Sends a like or unlike for one comment as the "comment" request with the "mark" action and no
 * listener. All values are fixed at construction, and the reply is reduced to a placeholder
 * object.
 */
package ru.albetro.api.comments

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest

data class CommentMarkRequest (private val requestOrganizationId: String,
                           private val comment_id: String,
                           private val liked: Boolean) : ApiRequest(null, "comment", "mark") {

    override fun getOwnerId(): String? {
        return requestOrganizationId;
    }

    override fun addParams(params: HashMap<String, Any?>) {
        params["id"] = comment_id
        params["value"] = liked
    }

    override fun parseResult(element: JsonElement) = Any()
}
