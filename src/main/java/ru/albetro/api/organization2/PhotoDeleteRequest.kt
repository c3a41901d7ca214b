/*
 * Asks the photo delete endpoint to remove the photo with the given id, with no listener, and
 * ignores the reply content.
 */
package ru.albetro.api.organization2

import com.google.gson.JsonElement

import java.util.HashMap

import ru.albetro.api.common.ApiRequest

data class PhotoDeleteRequest(private val id: String?) : ApiRequest(null, "photo", "delete") {

    override fun parseResult(element: JsonElement): Any? {
        return Any()
    }

    override fun addParams(src: HashMap<String, Any?>) {
        src["id"] = id
    }

}
