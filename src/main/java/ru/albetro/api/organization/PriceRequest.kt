/*
 * Loads one page of price list items for an organization and an optional category with the
 * "pricelist" "get" action. setPage both stores the page and runs the request at once, so
 * organization and category must be set first. Items come from the reply's "dishes" array, and
 * validateError recognises the "PRICE_PAGE" error.
 */
package ru.albetro.api.organization

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.price.PriceBase

class PriceRequest(private val modelResponse: ResponseListener,
                        private var requestOrganizationId: String? = null,
                        private var categoryId: String? = null,
                        private var page: Int = 1) : ApiRequest(modelResponse, "pricelist", "get") {
    override fun getListener(): ResponseListener? {
        return modelResponse
    }

    override fun getOwnerId(): String? {
        return requestOrganizationId
    }

    fun setCategoryId(id: String?) {
        categoryId = id
    }

    fun setRequestOrganizationId(id: String?) {
        requestOrganizationId = id
    }

    fun setOrganizationAndCategory(requestOrganizationId: String, cat_id: String?) {
        setRequestOrganizationId(requestOrganizationId)
        categoryId = cat_id
    }


    fun setPage(page: Int) {
        this.page = page
        // Each call fires a new request for the given page.
        execute()
    }

    override fun addParams(params: HashMap<String, Any?>) {
        params["page"] = page
        // A null category is sent as null.
        params["cat_id"] = categoryId
    }

    override fun parseResult(element: JsonElement): ArrayList<PriceBase>? = element.asJsonObject["dishes"].asJsonArray.mapTo(ArrayList()) { PriceBase(it.asJsonObject)}

    /**
     * Expects an "error" string in the element; only "PRICE_PAGE" yields (true, true), and any
     * other code yields null.
     */
    override fun validateError(element: JsonObject): Pair<Boolean, Boolean>? = if (element["error"].asString == "PRICE_PAGE") Pair(true, true) else null
}
