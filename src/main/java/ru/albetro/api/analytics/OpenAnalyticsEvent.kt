package ru.albetro.api.analytics

import com.google.gson.JsonElement

/**
 * Analytics event with resetRetries true, so ev_action is "open". The organization id, settable
 * after construction, is the owner id, and the reply is parsed to a placeholder.
 */
class OpenAnalyticsEvent(private var requestOrganizationId: String? = null, retry: Boolean = false) : AnalyticsEvent(null, requestOrganizationId, retry, true) {
    override fun parseResult(element: JsonElement) = Any()

    override fun getOwnerId(): String? {
        return requestOrganizationId
    }

    fun setRequestOrganizationId(requestOrganizationId: String?) {
        this.requestOrganizationId = requestOrganizationId
    }

}
