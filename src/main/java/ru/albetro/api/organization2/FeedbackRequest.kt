/*
 * Posts a name, email, message and list of extra data to the settings feedback endpoint with no
 * listener. Any reply parses to a fresh placeholder object, so its content is ignored.
 */
package ru.albetro.api.organization2

import com.google.gson.JsonElement

import java.util.ArrayList
import java.util.HashMap

import ru.albetro.api.common.ApiRequest

data class FeedbackRequest(private val name: String, private val email: String, private val message: String, private val additionData: ArrayList<String>) : ApiRequest(null, "settings", "feedback") {


    override fun parseResult(element: JsonElement): Any {
        return Any()
    }

    override fun addParams(src: HashMap<String, Any?>) {
        src["name"] = name
        src["email"] = email
        src["message"] = message
        src["data"] = additionData
    }

}
