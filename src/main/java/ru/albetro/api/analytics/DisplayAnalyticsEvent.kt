/*
 * Analytics event with resetRetries false, so ev_action is "display". The organization id,
 * settable after construction, is the owner id, and the reply is parsed to a placeholder.
 */
package ru.albetro.api.analytics

import com.google.gson.JsonElement

class DisplayAnalyticsEvent(private var requestOrganizationId: String? = null, retry: Boolean = false) : AnalyticsEvent(null, requestOrganizationId, retry, false) {
    override fun parseResult(element: JsonElement) = Any()

    override fun getOwnerId(): String? {
        return requestOrganizationId
    }

    fun setRequestOrganizationId(requestOrganizationId: String?) {
        this.requestOrganizationId = requestOrganizationId
    }
}
