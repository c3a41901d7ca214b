/*
 * Asks "search"/"get_filters" for the filter sections and maps each element of the reply array to
 * a FilterSection, in order.
 */
package ru.albetro.api.search

import com.google.gson.JsonElement
import ru.albetro.api.common.ResponseListener
import ru.albetro.api.common.SearchRequest
import ru.albetro.data.filter.FilterSection

class FiltersRequest(private val modelResponse: ResponseListener) : SearchRequest(modelResponse, channel = "search", action = "get_filters") {

    override fun getListener(): ResponseListener = modelResponse

    override fun parseResult(element: JsonElement): ArrayList<FilterSection> {
        val result = element.asJsonArray
        return ArrayList(result.map { FilterSection(it.asJsonObject) })
    }
}
