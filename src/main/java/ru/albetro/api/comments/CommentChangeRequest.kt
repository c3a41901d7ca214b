/*
 * Posts a new comment or edits an existing one through the "comment" request, choosing the action
 * from whether a comment id is set. The setters fill the fields before addParams runs. addParams
 * then adds optional photo references, the stored user name and the text. The reply becomes a
 * ZoonComment bound to the owner id.
 */
package ru.albetro.api.comments

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import app.location.PrefKey
import storage.prefs.local.PrefStore
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.comment.ZoonComment

data class CommentChangeRequest(
        private val modelResponse: ResponseListener,
        private var requestOrganizationId: String? = null,
        private var commentId: String = "",
        private var text: String = "",
        private var parentId: String = "",
        private var photoArr: ArrayList<Pair<String, String>>? = null) : ApiRequest(modelResponse, "comment") {

    override fun getListener(): ResponseListener? {
        return modelResponse
    }

    fun setRequestOrganizationId(id: String?) {
        requestOrganizationId = id
    }

    override fun getOwnerId(): String? {
        return requestOrganizationId
    }

    fun setPhotoArr(arr: ArrayList<Pair<String, String>>?) {
        photoArr = arr
    }

    fun setCommentId(id: String) {
        commentId = id
    }

    fun setParentId(id: String) {
        parentId = id
    }

    fun setText(str: String) {
        text = str
    }

    override fun addParams(params: java.util.HashMap<String, Any?>) {
        // An empty commentId means "post" and any other value means "edit", so after setCommentId
        // a reused instance keeps editing.
        setAction(if (commentId != "") "edit" else "post")

        // Each pair becomes an object with the owner type from first and the owner id from second;
        // a null list sends "photos" as null.
        params["photos"] = photoArr?.map {
            JsonObject().apply {
                add("photo_owner_type", JsonPrimitive(it.first))
                add("photo_owner_id", JsonPrimitive(it.second))
            }
        }?.toTypedArray()

        if (getAction() == "edit") {
            params["id"] = commentId
        } else {
            // Ids of length 0 or 1 are sent as null, so "" or "7" become null while "42" is sent.
            params["parent_id"] = parentId.let { if (it.length > 1) it else null }
        }
        params["name"] = PrefStore.get(PrefKey.UserName)
        params["text"] = text
    }

    /**
     * Throws if no owner id was set.
     */
    override fun parseResult(element: JsonElement) = ZoonComment(getOwnerId()!!, element.asJsonObject)
}
