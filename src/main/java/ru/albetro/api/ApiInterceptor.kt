/*
 * Each call is logged before it is sent, then timed, then logged again with its answer. A failure
 * is logged and rethrown, so the caller sees the same exception.
 */
package ru.albetro.api

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import java.util.concurrent.TimeUnit

/**
 * Logs every call that passes through the client: the request line and body on the way out, then
 * the status, the time taken and the start of the answer. The answer is only peeked, so the
 * request still reads it whole.
 */
class ApiInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body()?.let { requestBody ->
            Buffer().also { requestBody.writeTo(it) }.readUtf8()
        }
        Log.d(TAG, "--> ${request.method()} ${request.url()} ${body ?: ""}")

        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            Log.d(TAG, "<-- HTTP FAILED: $e")
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
        // At most 4096 bytes of the answer are logged.
        val answer = response.peekBody(MAX_LOGGED_BYTES).string()
        Log.d(TAG, "<-- ${response.code()} ${request.url()} (${tookMs}ms) $answer")
        return response
    }

    companion object {
        private const val TAG = "ApiInterceptor"
        private const val MAX_LOGGED_BYTES = 4096L
    }
}
