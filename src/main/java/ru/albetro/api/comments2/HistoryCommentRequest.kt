/*
 * Asks the "organization" channel for organizations with comments, sending
 * "get_list_with_comments" as the action through the base class. Each returned element becomes an
 * OrganizationWithComment, and the requested ids that are absent from the reply are passed to
 * PlaceIds. Equality and hashing use only the listener, so the requested ids play no part in them.
 */
package ru.albetro.api.comments2

import com.google.gson.JsonElement
import app.error.PlaceIds
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.detail.OrganizationWithComment
import ru.albetro.data.organization.OrganizationBrief

class HistoryCommentRequest(private val modelResponse: ResponseListener, ids: ArrayList<String> = arrayListOf()) :
        BaseIdsRequest<ArrayList<String>>(
                modelResponse,
                ids,
                "get_list_with_comments") {


    override fun parseResult(element: JsonElement): Any? {
        val organizations = ArrayList<OrganizationBrief>()
        val ids = requestIds()
        val requestedCount = ids.size
        // A set, so a repeated id in the reply is counted once.
        val returnedIds = HashSet<String>(requestedCount)

        element.asJsonArray.forEach {
            val model = OrganizationWithComment(it.asJsonObject)
            returnedIds.add(model.id)
            organizations.add(model)
        }

        // Report the ids that were asked for but are missing from the response
        if (returnedIds.size != ids.size) {
            // This runs only when the number of distinct returned ids differs from the number
            // requested. For example, asking for [a, b, c] and getting back a and c gives [b].
            val diffIds = ArrayList<String>()
            for (id in ids) {
                if (!returnedIds.contains(id)) {
                    diffIds.add(id)
                }
            }
            // PlaceIds is constructed and then invoked at once, and only when at least one id is
            // missing.
            if (!diffIds.isEmpty()) PlaceIds(diffIds)()
        }

        return organizations
    }

    override fun getListener(): ResponseListener = modelResponse

    override fun getIdArray() = requestIds().toTypedArray()

    /**
     * Two instances with different id lists still compare equal here.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HistoryCommentRequest

        if (getListener() != other.getListener()) return false

        return true
    }

    override fun hashCode(): Int {
        return getListener()?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "HistoryCommentRequest(modelResponse=${getListener()})"
}
}
