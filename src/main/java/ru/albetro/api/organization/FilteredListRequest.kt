package ru.albetro.api.organization

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.filter.ZoonFilterTagObject
import ru.albetro.data.organization.OrganizationDetails

class FilteredListRequest(val modelResponse: ResponseListener,
                          private var city: String? = null,
                          private var page: Int = 1,
                          private val list: ArrayList<ZoonFilterTagObject> = arrayListOf())
    : ApiRequest(modelResponse, "organization", "get_list") {

    override fun getListener(): ResponseListener? { return modelResponse }

    fun setCity(city: String?): FilteredListRequest {
        this.city = city
        return this
    }

    /**
     * Unlike the other setters, this returns nothing and calls invoke() right after storing the
     * page, so it cannot be chained.
     */
    fun setPage(page: Int) {
        this.page = page;
        invoke()
    }

    /**
     * A null argument keeps the current tags, and a non-null one, even an empty one, replaces them
     * all. The items are copied in, so later changes to the caller's list don't reach this
     * request.
     */
    fun setFilterTags(filterTags: ArrayList<ZoonFilterTagObject>?): FilteredListRequest {
        filterTags?.let {
            this.list.clear()
            this.list.addAll(filterTags)
        };
        return this
    }

    /**
     * Tag pairs go in first, and a later tag wins when two tags share a key. page and city are put
     * last, so they override any tag using those keys.
     */
    override fun addParams(src: HashMap<String, Any?>) {
        for (filterTagItem in list) {
            for (keyValue in filterTagItem.kvs) {
                src.put(keyValue.key, keyValue.value)
            }
        }
        src.put("page", page)
        src.put("city", city)
    }

    override fun parseResult(element: JsonElement): ArrayList<OrganizationDetails> {
        val list = ArrayList<OrganizationDetails>()
        for (item in element.asJsonArray) {
            list.add(OrganizationDetails(item.asJsonObject));
        }
        return list;
    }
}
