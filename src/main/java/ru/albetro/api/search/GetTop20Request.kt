/*
 * Calls "organization"/"Get_top20mp" and returns a mixed list: first the Int read from "opened",
 * then one FilterSectionWithUrl for each object in "top20mp". Equality and hashing depend only on
 * the listener.
 */
package ru.albetro.api.search

import com.google.gson.JsonElement
import ru.albetro.api.common.ResponseListener
import ru.albetro.api.common.SearchRequest
import ru.albetro.data.filter.FilterSectionWithUrl

class GetTop20Request(private val modelResponse: ResponseListener) : SearchRequest(modelResponse, channel = "organization", action = "Get_top20mp") {

    override fun parseResult(element: JsonElement): Any? {
        val m = element.asJsonObject
        val result = ArrayList<Any?>()

        // The Int always sits at index 0, so consumers must read it before the sections. For
        // example, opened 5 and two sections give [5, section, section].
        result.add(m["opened"].asInt)

        val array = m["top20mp"]
        array.asJsonArray
                .map { it.asJsonObject }
                .forEach { result.add(FilterSectionWithUrl(it)) }

        return result
    }

    override fun getListener(): ResponseListener = modelResponse

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetTop20Request) return false
        if (getListener() != other.getListener()) return false
        return true
    }

    override fun hashCode(): Int {
        return getListener()?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "GetTop20(modelResponse=${getListener()})"
}
}
