// Stand-in for the unavailable Firebase Analytics service: logs what it is given and keeps it in memory.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import java.util.Collections

class FirebaseAnalytics private constructor() {

    /** One logged event: its name and a copy of its parameters. */
    data class LoggedEvent(val name: String, val params: Bundle?)

    /** One setCurrentScreen call. */
    data class ScreenView(val activity: String, val screenName: String?, val screenClass: String?)

    var sessionTimeoutMillis: Long = 30 * 60 * 1000L
        private set
    var userId: String? = null
        private set

    /**
     * Nothing is uploaded and the name goes unchecked, while Firebase Analytics validates event
     * names and parameters and sends events to its service.
     */
    fun logEvent(name: String, params: Bundle?) {
        val copy = params?.let { Bundle(it) }
        Log.i(TAG, "logEvent $name $copy")
        events.add(LoggedEvent(name, copy))
    }

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        Log.i(TAG, "setCurrentScreen $screenName $screenClassOverride")
        screens.add(ScreenView(activity.javaClass.name, screenName, screenClassOverride))
    }

    fun setUserId(id: String?) {
        Log.i(TAG, "setUserId $id")
        userId = id
    }

    fun setSessionTimeoutDuration(milliseconds: Long) {
        Log.i(TAG, "setSessionTimeoutDuration $milliseconds")
        sessionTimeoutMillis = milliseconds
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()

        /** Every event logged so far, oldest first. */
        @JvmStatic
        val events: MutableList<LoggedEvent> = Collections.synchronizedList(ArrayList())

        /** Every screen reported so far, oldest first. */
        @JvmStatic
        val screens: MutableList<ScreenView> = Collections.synchronizedList(ArrayList())

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance

        @JvmStatic
        fun clear() {
            events.clear()
            screens.clear()
        }
    }
}
