/*
 * Fetches the "get_blocks" action of the "organization" API for one organization and turns the
 * reply, an array of objects with "action" and "value" strings, into a map from action to value.
 */
package ru.albetro.api.organization

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener

data class BlockRequest(val modelResponse: ResponseListener, var requestOrganizationId: String? = null)
    : ApiRequest(modelResponse, "organization", "get_blocks", requestOrganizationId) {

    override fun getListener(): ResponseListener? { return modelResponse; }
    override fun getOwnerId(): String? { return requestOrganizationId; }

    override fun parseResult(element: JsonElement): Any? {
        val map = HashMap<String, String>();
        for (item in element.asJsonArray) {
            val action = item.asJsonObject["action"].asString
            val value = item.asJsonObject["value"].asString
            // When two items share an action, the later value overwrites the earlier one.
            map[action] = value;
        }
        return map;
    }
}
