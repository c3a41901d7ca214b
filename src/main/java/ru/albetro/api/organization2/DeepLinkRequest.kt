/*
 * Sends a web URL to the settings url_decode endpoint and parses the reply into a DeepLinkParser.
 * setUri sets the web_url parameter and returns this for chaining.
 */
package ru.albetro.api.organization2

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.util.HashMap

import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener

data class DeepLinkRequest(val modelResponse: ResponseListener, private var uri: String = "") : ApiRequest(modelResponse, "settings", "url_decode") {

    fun setUri(uri: String): DeepLinkRequest {
        this.uri = uri
        return this
    }

    override fun getListener(): ResponseListener? {
        return modelResponse
    }

    override fun parseResult(element: JsonElement): DeepLinkParser? {
        return DeepLinkParser(element.asJsonObject)
    }

    /**
     * Pairs true with whether the error code is URL_DECODE. For example, error URL_DECODE gives
     * (true, true) and any other code gives (true, false). An error object without an error member
     * throws.
     */
    override fun validateError(element: JsonObject): Pair<Boolean, Any> {
        val isDecodeError = element.get("error").asString == "URL_DECODE"

        return true to isDecodeError
    }


    override fun addParams(src: HashMap<String, Any?>) {
        src["web_url"] = uri
    }
}
