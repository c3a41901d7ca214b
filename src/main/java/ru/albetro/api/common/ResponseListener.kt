/*
 * Callbacks an ApiRequest posts to the main looper when finished.
 */
package ru.albetro.api.common

interface ResponseListener {
    fun onSuccess(request: ApiRequest, obj : Any?)
    fun onError(request: ApiRequest, error : Throwable? = null, obj : Any? = null)
}
