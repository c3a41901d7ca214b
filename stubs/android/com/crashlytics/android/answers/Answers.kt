// Stand-in for the unavailable Answers service: logs the custom events it is given and keeps them in memory.
package com.crashlytics.android.answers

import android.util.Log
import io.fabric.sdk.android.Kit
import java.util.Collections

class Answers private constructor() : Kit() {

    /** Every custom event logged so far, oldest first. */
    val events: MutableList<CustomEvent> = Collections.synchronizedList(ArrayList())

    override fun getIdentifier() = "com.crashlytics.sdk.android:answers"

    override fun getVersion() = "stand-in"

    /**
     * Logs and keeps the event only; Answers would send it to its service.
     */
    fun logCustom(event: CustomEvent) {
        Log.i(TAG, "logCustom $event")
        events.add(event)
    }

    companion object {
        private const val TAG = "Answers"
        private val instance = Answers()

        @JvmStatic
        fun getInstance(): Answers = instance
    }
}
