// Stand-in for the unavailable Crashlytics service: logs the exceptions, keys and user id it is given and keeps them in memory.
package com.crashlytics.android.core

import android.util.Log
import io.fabric.sdk.android.Kit
import java.util.Collections

class CrashlyticsCore private constructor(val isDisabled: Boolean) : Kit() {

    /** Reported exceptions, oldest first. */
    val loggedExceptions: MutableList<Throwable> = Collections.synchronizedList(ArrayList())

    /** Custom keys; a later value for a key replaces the earlier one. */
    val keys: MutableMap<String, String> = Collections.synchronizedMap(LinkedHashMap())

    var userIdentifier: String? = null
        private set

    override fun getIdentifier() = "com.crashlytics.sdk.android.crashlytics-core"

    override fun getVersion() = "stand-in"

    /**
     * Nothing is sent anywhere: the real core uploads non-fatal reports, while this one only
     * writes to logcat and, unless disabled, keeps the throwable.
     */
    fun logException(throwable: Throwable?) {
        if (throwable == null) return
        Log.e(TAG, "logException", throwable)
        if (!isDisabled) loggedExceptions.add(throwable)
    }

    fun log(msg: String) {
        Log.i(TAG, msg)
    }

    fun setString(key: String, value: String?) {
        Log.d(TAG, "setString $key = $value")
        if (!isDisabled) keys[key] = value ?: ""
    }

    fun setUserIdentifier(identifier: String?) {
        Log.i(TAG, "setUserIdentifier $identifier")
        userIdentifier = identifier
    }

    class Builder {
        private var disabled = false

        fun disabled(isDisabled: Boolean): Builder = apply { disabled = isDisabled }

        fun build(): CrashlyticsCore = CrashlyticsCore(disabled).also { current = it }
    }

    companion object {
        private const val TAG = "CrashlyticsCore"

        /** The core built last; a default, enabled one until a Builder builds another. */
        @Volatile
        private var current: CrashlyticsCore = CrashlyticsCore(false)

        @JvmStatic
        fun getInstance(): CrashlyticsCore = current
    }
}
