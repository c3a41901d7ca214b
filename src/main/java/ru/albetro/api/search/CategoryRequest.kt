/*
 * Fetches categories from "settings"/"get_category", sending the current city, and reports that it
 * uses location. The reply array is mapped to ZoonCategory objects and sorted by
 * CategoryComparator before being returned.
 */
package ru.albetro.api.search

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.ZoonCategory
import java.util.Collections

class CategoryRequest(
    private val modelResponse: ResponseListener,
    private var city: String? = null

) : ApiRequest(modelResponse, "settings", "get_category") {

    private val cityAware = true

    override fun addParams(src: HashMap<String, Any?>) {
        src["city"] = city
    }

    /**
     * Returns the same instance so the call can be chained.
     */
    fun withCity(city: String?): CategoryRequest {
        this.city = city
        return this
    }

    override fun getListener(): ResponseListener = modelResponse

    override fun usesLocation() = cityAware

    override fun parseResult(element: JsonElement): Any? {

        val arrayList = element.asJsonArray.map {
            ZoonCategory(it.asJsonObject)
        }

        // Collections.sort is stable, so categories with equal order indexes below the maximum
        // keep their response order.
        Collections.sort(arrayList, CategoryComparator)

        return arrayList
    }

    // Categories that both have the maximal order index are sorted by name, ignoring case
    private object CategoryComparator : Comparator<ZoonCategory> {
        override fun compare(o1: ZoonCategory, o2: ZoonCategory): Int {
            // Both values being Int.MAX_VALUE is the only case in which names are compared,
            // ignoring case. Otherwise the numeric index decides: 3 sorts before Int.MAX_VALUE,
            // and "beta" sorts before "Alpha" only if its index is lower.
            return if (o2.orderIndex >= Int.MAX_VALUE && o1.orderIndex >= Int.MAX_VALUE) {
                o1.name.compareTo(o2.name, true)
            } else {
                o1.orderIndex.compareTo(o2.orderIndex)
            }
        }
    }

}
