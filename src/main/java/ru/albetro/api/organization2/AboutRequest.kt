/*
 * Builds the settings about request that sends the selected city under the city key and returns
 * the reply as a plain string.
 */
package ru.albetro.api.organization2

import com.google.gson.JsonElement

import java.util.HashMap

import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener

data class AboutRequest(val modelResponse: ResponseListener, private var selectedCityId: String? = null) : ApiRequest(modelResponse, "settings", "about") {

    override fun getListener(): ResponseListener? {
        return modelResponse
    }

    /**
     * Returns this so the city can be set in a chain; a null id is still put under the city key.
     */
    fun setSelectedCityId(selectedCityId: String?): AboutRequest? {
        this.selectedCityId = selectedCityId
        return this
    }


    override fun addParams(src: HashMap<String, Any?>) {
        src["city"] = selectedCityId
    }

    override fun parseResult(element: JsonElement): String {
        return element.asString!!
    }

}
