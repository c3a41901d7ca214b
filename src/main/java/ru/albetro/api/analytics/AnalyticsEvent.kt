/*
 * Base for requests to the "analytics"/"phone" endpoint: after the base params, addParams turns
 * retry into ev_sourceType ("network" or "main") and resetRetries into ev_action ("open" or
 * "display").
 */
package ru.albetro.api.analytics

import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener

abstract class AnalyticsEvent(private val modelResponse: ResponseListener?, requestOrganizationId: String?, val retry: Boolean, val resetRetries: Boolean) : ApiRequest(modelResponse, "analytics", "phone") {
    override fun getListener(): ResponseListener? = modelResponse

    override fun addParams(src: HashMap<String, Any?>) {
        super.addParams(src)

        src["ev_sourceType"] = if (retry) "network" else "main"
        src["ev_action"] = if (resetRetries) "open" else "display"
    }
}
