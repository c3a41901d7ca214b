package ru.albetro.api.common

/**
 * Класс, содержащий в себе ОДИН запрос.
 * Запрос надо переопределить в createRequest()
 *
 * REQUEST - something, extended ApiRequest
 */
abstract class SingleModelResponse<REQUEST : ApiRequest> : EmptyModelResponse() {
    private var key: String? = null

    protected fun getRequest(): REQUEST {
        // The first call creates the request and stores its key. Later calls look the request up
        // by that key, and a null lookup throws.
        val request = if (key == null) createRequest().also { key = keyOf(it) } else findRequest(key!!)!!
        return request as REQUEST
    }

    /**
     * The same request as getRequest(), read as a property.
     */
    protected val request: REQUEST
        @JvmName("requestProperty") get() = getRequest()

    abstract fun createRequest(): REQUEST

    open fun execute() {
        getRequest()()
    }

}
