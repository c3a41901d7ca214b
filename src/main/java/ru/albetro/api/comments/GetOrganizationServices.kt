/*
 * Searches an organization's services by text through the "organization" request with the
 * "Search_org_services" action. The organization id goes to the base constructor and is also
 * returned as the owner id. setSearchText can change the text between runs, and the reply array is
 * reduced to a list of service titles.
 */
package ru.albetro.api.comments

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener

data class GetOrganizationServices(private var searchText: String = "",
                                   private val requestOrganizationId: String?,
                                   private val modelResponse: ResponseListener) : ApiRequest(modelResponse, "organization", "Search_org_services", requestOrganizationId) {

    override fun getListener(): ResponseListener? {
        return modelResponse;
    }

    fun setSearchText(str: String) {
        searchText = str
    }

    override fun getOwnerId(): String? {
        return requestOrganizationId
    }

    override fun addParams(params: HashMap<String, Any?>) {
        // Keeps whatever parameters the base class adds before adding the search text.
        super.addParams(params)
        params["search"] = searchText
    }

    override fun parseResult(element: JsonElement): ArrayList<String> {
        val names = ArrayList<String>()
        // Each element must be an object with a string "title"; otherwise the Gson accessors
        // throw.
        element.asJsonArray.forEach { names.add(it.asJsonObject["title"].asString) }
        return names
    }
}
