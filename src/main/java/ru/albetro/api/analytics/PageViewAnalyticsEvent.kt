/*
 * Request to the "analytics"/"pageview" endpoint that reports the organization id as its owner id
 * and discards the reply. Unlike AnalyticsEvent it takes a listener and adds no ev_* params, since
 * addParams is not overridden.
 */
package ru.albetro.api.analytics

import com.google.gson.JsonElement
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener

data class PageViewAnalyticsEvent(private val modelResponse: ResponseListener?, private var requestOrganizationId: String? = null) : ApiRequest(modelResponse, "analytics", "pageview") {
    override fun parseResult(element: JsonElement) = Any()

    override fun getOwnerId(): String? {
        return requestOrganizationId
    }

    fun setRequestOrganizationId(requestOrganizationId: String?) {
        this.requestOrganizationId = requestOrganizationId
    }

    override fun getListener(): ResponseListener? = modelResponse

    override fun toString(): String {
        return "CardView(modelResponse=$modelResponse, requestOrganizationId=$requestOrganizationId)"
    }
}
