/*
 * Fetches a page of social posts for an organization with the "social" "get_list" action.
 * Organization id, name and page come from the setters, and setPage returns the request itself for
 * chaining. Only the page is sent as a parameter, and each reply element becomes a ZoonSocial
 * tagged with the organization name.
 */
package ru.albetro.api.organization

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.ZoonSocial

data class VkRequest(private val modelResponse: ResponseListener, private var requestOrganizationId: String? = null, private var requestOrganizationName: String = "", private var page: Int = 1) : ApiRequest(modelResponse, "social", "get_list") {
    override fun getListener(): ResponseListener? {
        return modelResponse
    }

    fun setRequestOrganizationId(id: String?) {
        requestOrganizationId = id
    }

    override fun getOwnerId(): String? {
        return requestOrganizationId
    }

    fun setPage(page: Int?): VkRequest? {
        // A null page keeps the previous value, which starts at 1.
        page?.let { this.page = it }
        return this
    }

    override fun parseResult(element: JsonElement): ArrayList<ZoonSocial>? {
        return ArrayList<ZoonSocial>().also { list ->
            element.asJsonArray.forEach { list.add(ZoonSocial(requestOrganizationName, it.asJsonObject)) }
        }
    }

    fun setRequestOrganizationName(name: String) {
        this.requestOrganizationName = name
    }

    override fun addParams(params: java.util.HashMap<String, Any?>) {
        params["page"] = page
    }
}
