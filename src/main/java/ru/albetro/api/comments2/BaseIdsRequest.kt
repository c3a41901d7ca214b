/*
 * Base for "organization" channel requests that send an "ids" array, with each subclass choosing
 * how its held ids become strings in getIdArray.
 */
package ru.albetro.api.comments2

import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener

abstract class BaseIdsRequest<T>(
    modelResponse: ResponseListener,
    private val ids: T,
    private var organizationId: String?

) : ApiRequest(modelResponse, channel = "organization") {

    /**
     * The action slot is kept in organizationId, so the constructor's third argument serves as the
     * action name.
     */
    override fun setAction(action: String?) {
        this.organizationId = action
    }

    override fun getAction(): String? {
        return organizationId
    }

    protected fun requestIds() = ids

    override fun addParams(src: HashMap<String, Any?>) {
        src["ids"] = getIdArray()
    }

    abstract fun getIdArray(): Array<String>

}
