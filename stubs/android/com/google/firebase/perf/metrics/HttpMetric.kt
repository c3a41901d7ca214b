// Stand-in for the unavailable Firebase Performance service: a network trace kept in memory and logged.
package com.google.firebase.perf.metrics

import android.util.Log

class HttpMetric(val url: String, val httpMethod: String) {

    private val attributes = LinkedHashMap<String, String>()

    /** Wall-clock start and stop in milliseconds; 0 until the call happens. */
    var startTime: Long = 0L
        private set
    var stopTime: Long = 0L
        private set
    var httpResponseCode: Int? = null
        private set

    /** How many times start was called; a restarted trace counts again. */
    var startCount: Int = 0
        private set

    fun start() {
        startTime = System.currentTimeMillis()
        stopTime = 0L
        startCount++
        Log.i(TAG, "start $httpMethod $url")
    }

    /**
     * Here stop only writes the trace to the log, while the real HttpMetric.stop sends it to
     * Firebase Performance.
     */
    fun stop() {
        stopTime = System.currentTimeMillis()
        Log.i(TAG, "stop $httpMethod $url code=$httpResponseCode ${stopTime - startTime} ms $attributes")
    }

    fun putAttribute(attribute: String, value: String) {
        attributes[attribute] = value
    }

    fun getAttribute(attribute: String): String? = attributes[attribute]

    fun getAttributes(): Map<String, String> = HashMap(attributes)

    fun setHttpResponseCode(responseCode: Int) {
        httpResponseCode = responseCode
    }

    private companion object {
        const val TAG = "HttpMetric"
    }
}
