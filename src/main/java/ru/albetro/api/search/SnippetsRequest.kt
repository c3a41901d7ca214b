/*
 * Requests snippets from "search"/"get_snippets" for the current text. Each call to setText stores
 * the text and fires the request right away. Reply elements that FilterSection cannot build are
 * reported through ErrorEvent and dropped.
 */
package ru.albetro.api.search

import app.action.ErrorEvent
import com.google.gson.JsonElement
import ru.albetro.api.common.ResponseListener
import ru.albetro.api.common.SearchRequest
import ru.albetro.data.filter.FilterSection

class SnippetsRequest(private val modelResponse: ResponseListener, private var text: String = "") : SearchRequest(modelResponse, channel = "search", action = "get_snippets") {

    override fun addParams(src: HashMap<String, Any?>) {
        // The superclass parameters are added first, so "text" here replaces any value they put
        // under that key.
        super.addParams(src)
        src["text"] = text
    }

    fun setText(text: String) {
        this.text = text
        invoke()
    }

    override fun getListener(): ResponseListener = modelResponse

    override fun parseResult(element: JsonElement): Any? {
        return ArrayList(element.asJsonArray.map {
            try {
                FilterSection(it.asJsonObject)
            } catch (e: Exception) {
                // The error is reported and the element becomes null, which filterNotNull then
                // removes.
                ErrorEvent(e)()
                null
            }
        }.filterNotNull())
    }

}
