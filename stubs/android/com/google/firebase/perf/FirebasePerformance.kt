// Stand-in for the unavailable Firebase Performance service: logs what it is given and keeps the metrics in memory.
package com.google.firebase.perf

import android.util.Log
import com.google.firebase.perf.metrics.HttpMetric
import java.util.Collections

class FirebasePerformance private constructor() {

    var isPerformanceCollectionEnabled: Boolean = true
        private set

    fun setPerformanceCollectionEnabled(enable: Boolean) {
        Log.i(TAG, "setPerformanceCollectionEnabled $enable")
        isPerformanceCollectionEnabled = enable
    }

    /**
     * The metric only joins the list in memory; Firebase Performance would upload it once stopped.
     */
    fun newHttpMetric(url: String, httpMethod: String): HttpMetric {
        Log.i(TAG, "newHttpMetric $httpMethod $url")
        return HttpMetric(url, httpMethod).also { metrics.add(it) }
    }

    companion object {
        private const val TAG = "FirebasePerformance"
        private val instance = FirebasePerformance()

        /** Every metric created so far, oldest first. */
        @JvmStatic
        val metrics: MutableList<HttpMetric> = Collections.synchronizedList(ArrayList())

        @JvmStatic
        fun getInstance(): FirebasePerformance = instance
    }
}
