package ru.albetro.api.organization

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.data.photo.ZoonPhoto

data class PhotoFoursquareRequest(val modelResponse: ResponseListener, var requestOrganizationId: String? = null)
    : ApiRequest(modelResponse, "organization", "get_photos") {

    override fun getListener(): ResponseListener? { return modelResponse }
    override fun getOwnerId(): String? { return requestOrganizationId }

    override fun addParams(src: HashMap<String, Any?>) {
        // super.addParams is not called, so source is the only parameter this override adds.
        src.put("source", "foursquare")
    }

    override fun parseResult(element: JsonElement): ArrayList<ZoonPhoto> {
        val list = ArrayList<ZoonPhoto>()
        for (item in element.asJsonArray) {
            list.add(ZoonPhoto(item.asJsonObject))
        }
        return list;
    }
}
