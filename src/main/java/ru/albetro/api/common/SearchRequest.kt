/*
 * Collects search settings through chainable setters and writes them into the request body when
 * ApiRequest.invoke calls addParams. Bounds, category and city are always put in, even when null;
 * filter tags are merged by key, and a location is added only for the stored current city.
 */
package ru.albetro.api.common

import app.filter.SearchTags
import app.location.CityStore
import app.location.LocationThread
import ru.albetro.data.ZoonCategory
import ru.albetro.data.ZoonCity
import ru.albetro.data.filter.ZoonFilterTagObject

abstract class SearchRequest(modelResponse: ResponseListener, channel : String, action: String? = null) : ApiRequest(modelResponse, channel, action) {

    private val listener2: ResponseListener = modelResponse

    private var bounds : DoubleArray? = null
    private var city : String? = null
    private var category : String? = null
    private var filterTags = ArrayList<ZoonFilterTagObject>()

    override fun getListener() : ResponseListener?{
        return listener2
    }

    fun setBounds(bounds: DoubleArray?) : SearchRequest {
        this.bounds = bounds
        return this
    }

    fun setCity(city: ZoonCity) : SearchRequest{
        this.city = city.id
        return this
    }
    fun setCategory(category: ZoonCategory) : SearchRequest{
        this.category = category.id
        return this
    }

    /**
     * With clear set to true the earlier tags are dropped first; otherwise tags pile up across
     * calls, duplicates included.
     */
    fun addSearchTags(searchTagsParser: SearchTags, clear : Boolean? = false) : SearchRequest {
        if(clear == true)
            filterTags.clear()

        filterTags.addAll(searchTagsParser.tags)
        return this
    }

    override fun addParams(src: HashMap<String, Any?>) {
        src["bounds"] = bounds
        src["category"] = category
        src["city"] = city

        val filterTagsMap = HashMap<String, Any>()
        for(f in filterTags){
            for(key in f.kvs.keys) {
                // A key containing "[]" collects its values into a list under the key without
                // brackets, so "type[]"=a and "type[]"=b give type=[a, b]; a plain key keeps only
                // the first value seen.
                val isArray = key.contains("[]")
                val ob = filterTagsMap[key.replace("[]", "")]
                if (ob == null) {
                    filterTagsMap[key.replace("[]", "")] = arrayListOf(f.kvs[key]!!).takeIf { isArray } ?: f.kvs[key]!!
                }
                else if (isArray){
                    (ob as ArrayList<Any>).add(f.kvs[key]!!)
                }

            }
        }
        for(key in filterTagsMap.keys){
            src[key] = filterTagsMap[key]
        }


        // Location and distance are sent only while a location is known and the chosen city equals
        // CityStore.cityId.
        if(LocationThread.getLatLng() != null && city == CityStore.cityId){
            src["location"] = lonLat()
            src["distance-to"] = 1000 //todo взять константу
        }


    }
}
