// Stand-in for the unavailable Firebase Remote Config service: serves the in-app defaults (no server fetch) and logs what it is given.
package com.google.firebase.remoteconfig

import android.content.Context
import android.content.res.XmlResourceParser
import android.util.Log
import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {

    /** Values by key; only the defaults given to setDefaultsAsync, as there is no server to fetch from. */
    private val values = LinkedHashMap<String, String>()

    var configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().build()
        private set

    /**
     * Unlike the real call, this returns no Task, and the stored settings change nothing here
     * because nothing is fetched.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) {
        Log.i(TAG, "setConfigSettingsAsync $settings")
        configSettings = settings
    }

    /**
     * Reads a defaults XML (defaultsMap / entry / key + value) with the context FirebaseApp was
     * initialized with. Without it, or for an unreadable resource, nothing changes.
     */
    fun setDefaultsAsync(resourceId: Int) {
        val context = FirebaseApp.getInstanceOrNull()?.applicationContext
        if (context == null) {
            Log.w(TAG, "setDefaultsAsync $resourceId: FirebaseApp is not initialized")
            return
        }
        try {
            setDefaultsAsync(readDefaults(context, resourceId))
        } catch (e: Exception) {
            Log.e(TAG, "setDefaultsAsync $resourceId failed", e)
        }
    }

    /**
     * Both setDefaultsAsync forms apply their values before returning and give back nothing,
     * unlike the real service, which returns a Task that completes later.
     */
    fun setDefaultsAsync(defaults: Map<String, Any?>) {
        Log.i(TAG, "setDefaultsAsync $defaults")
        synchronized(values) {
            defaults.forEach { (key, value) ->
                if (value == null) values.remove(key) else values[key] = value.toString()
            }
        }
    }

    fun getString(key: String): String = synchronized(values) { values[key] } ?: DEFAULT_VALUE_FOR_STRING

    /** A missing or non-numeric value gives 0, as the real service does. */
    fun getLong(key: String): Long = getString(key).trim().toLongOrNull() ?: DEFAULT_VALUE_FOR_LONG

    fun getDouble(key: String): Double = getString(key).trim().toDoubleOrNull() ?: DEFAULT_VALUE_FOR_DOUBLE

    fun getBoolean(key: String): Boolean = when (getString(key).trim().lowercase()) {
        "1", "true", "t", "yes", "y", "on" -> true
        else -> DEFAULT_VALUE_FOR_BOOLEAN
    }

    fun getAll(): Map<String, String> = synchronized(values) { HashMap(values) }

    private fun readDefaults(context: Context, resourceId: Int): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        val parser: XmlResourceParser = context.resources.getXml(resourceId)
        parser.use {
            var tag: String? = null
            var key: String? = null
            var value: String? = null
            var event = it.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> tag = it.name
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = it.text
                        "value" -> value = it.text
                    }
                    XmlPullParser.END_TAG -> {
                        if (it.name == "entry") {
                            key?.let { k -> result[k] = value ?: "" }
                            key = null
                            value = null
                        }
                        tag = null
                    }
                }
                event = it.next()
            }
        }
        return result
    }

    companion object {
        private const val TAG = "FirebaseRemoteConfig"
        const val DEFAULT_VALUE_FOR_STRING = ""
        const val DEFAULT_VALUE_FOR_LONG = 0L
        const val DEFAULT_VALUE_FOR_DOUBLE = 0.0
        const val DEFAULT_VALUE_FOR_BOOLEAN = false

        private val instance = FirebaseRemoteConfig()

        /**
         * Returns the one instance even when FirebaseApp is not initialized, whereas the real
         * getInstance throws then.
         */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
