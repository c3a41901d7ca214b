/*
 * Fetches organizations on the "organization" channel and picks the action only when parameters
 * are built. Pending ids are sent once with "get_list_by_ids" and then cleared. Later builds use
 * "get_list", adding "page" only if withPage stored a real value. A "PLACES_PAGE" error is turned
 * into (true, message), and other error types give null.
 */
package ru.albetro.api.search

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import ru.albetro.api.common.ResponseListener
import ru.albetro.api.common.SearchRequest
import ru.albetro.data.organization.OrganizationWithPrices

class PlacesRequest(private val modelResponse: ResponseListener) : SearchRequest(modelResponse, channel = "organization") {

    private var placeIds: Array<out String>? = null
    /**
     * Int.MIN_VALUE marks that no page was set.
     */
    private var page: Int = Int.MIN_VALUE

    /**
     * An empty vararg counts as having no ids.
     */
    private fun hasPlaceIds() = placeIds != null && placeIds?.isEmpty() == false

    override fun getListener(): ResponseListener = modelResponse

    fun currentPage() = page

    fun withPlaceIds(vararg placeIds: String): PlacesRequest {
        this.placeIds = placeIds
        return this
    }

    fun withPage(page: Int): PlacesRequest {
        this.page = page
        return this
    }

    // Ids are sent only once; later calls fall back to the paged list
    override fun addParams(src: HashMap<String, Any?>) {
        val newAction = if (hasPlaceIds()) {
            src["ids"] = placeIds
            placeIds = null
            "get_list_by_ids"
        } else {
            // After withPage(2) this sends page=2. With the default, no page key is sent.
            if (currentPage() > Int.MIN_VALUE) src["page"] = currentPage()
            "get_list"
        }
        // The action is set before super.addParams runs.
        setAction(newAction)
        super.addParams(src)
    }

    override fun validateError(element: JsonObject): Pair<Boolean, String>? {
        val errorType = element["error"].asString
        return when (errorType) {
            "PLACES_PAGE" -> Pair(
                first = true,
                second = element["error_message"].asString
            )
            else -> null
        }
    }

    override fun parseResult(element: JsonElement): ArrayList<OrganizationWithPrices> {
        return ArrayList(element.asJsonArray
                .map { it.asJsonObject }
                .map { OrganizationWithPrices(it) })
    }

}
