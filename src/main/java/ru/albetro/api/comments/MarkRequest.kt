/*
 * Sends a rating for an organization as the "organization" request with the "mark" action and no
 * listener. Only the mark value is sent as a parameter, and the reply is reduced to a placeholder
 * object.
 */
package ru.albetro.api.comments

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest

data class MarkRequest(private val requestOrganizationId: String?,
                  private val mark: Int) : ApiRequest(null, "organization", "mark") {

    override fun getOwnerId(): String? {
        return requestOrganizationId;
    }

    override fun addParams(params: HashMap<String, Any?>) {
        params["mark"] = mark
    }

    override fun parseResult(element: JsonElement) = Any()
}
