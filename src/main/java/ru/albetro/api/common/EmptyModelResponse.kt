/*
 * Registered requests live in a map keyed by string, and every access holds the lock on that map.
 * registerRequest adds a request once, and keyOf, findRequest and getRequest look it up. onSuccess
 * forwards to onResponse, so subclasses override onResponse for answers. onCleared empties the map
 * and cancels what it held.
 */
package ru.albetro.api.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

/**
 * A model that sends requests and hears their answers. ApiRequest hands every outcome to its
 * listener through the main looper, so onSuccess, onError and onResponse run on the main thread.
 *
 * Requests that a model keeps and sends again are registered under a key (registerRequest) and
 * looked up by it later; they are cancelled when the model is cleared.
 */
abstract class EmptyModelResponse : ViewModel(), ResponseListener, LifecycleEventObserver {
    /**
     * Insertion order is kept, so onCleared cancels requests in the order they were registered.
     */
    private val requests = LinkedHashMap<String, ApiRequest>()

    /**
     * The key of a request kept by this model; a request seen for the first time is registered.
     */
    protected fun keyOf(request: ApiRequest): String = registerRequest(this, request)

    /**
     * The request registered under this key, or null when there is none.
     */
    protected fun findRequest(key: String): ApiRequest? = synchronized(requests) { requests[key] }

    protected fun getRequest(key: String): ApiRequest? = findRequest(key)

    /**
     * Sends a one-off request that answers to this model.
     */
    fun execute(request: ApiRequest) {
        // Invoking the request sends it; it is not kept in the map.
        request()
    }

    override fun onSuccess(request: ApiRequest, obj: Any?) {
        onResponse(request, obj)
    }

    /**
     * Errors are already raised as ErrorEvent by the request itself; override to react here.
     */
    override fun onError(request: ApiRequest, error: Throwable?, obj: Any?) {
    }

    /**
     * Called with each successful answer.
     */
    open fun onResponse(request: ApiRequest?, value: Any?) {
    }

    /**
     * Called for the lifecycle of the screen this model is attached to; nothing to do by default.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    }

    /**
     * The screen is gone for good: stop every request this model still keeps.
     */
    override fun onCleared() {
        // Copied and cleared under the lock; cancel then runs on the copy with the lock released.
        val kept = synchronized(requests) { requests.values.toList().also { requests.clear() } }
        kept.forEach { it.cancel() }
        super.onCleared()
    }

    companion object {
        /**
         * Keeps the request in the model and returns the key to find it again. Registering the same
         * request twice gives the same key.
         */
        fun registerRequest(model: EmptyModelResponse, request: ApiRequest): String =
            synchronized(model.requests) {
                // Compares by identity, so an equal but separate request gets its own key.
                model.requests.entries.firstOrNull { it.value === request }?.key
                    ?: "${request.javaClass.simpleName}#${model.requests.size}".also {
                        model.requests[it] = request
                    }
            }
    }
}
