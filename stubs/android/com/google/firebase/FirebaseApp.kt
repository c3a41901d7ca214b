// Stand-in for the unavailable Firebase service: keeps the application context and logs the call.
package com.google.firebase

import android.content.Context
import android.util.Log

class FirebaseApp private constructor(val applicationContext: Context) {

    companion object {
        private const val TAG = "FirebaseApp"

        /** The app initialized last; null until initializeApp runs. */
        @Volatile
        private var instance: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? {
            Log.i(TAG, "initializeApp ${context.packageName}")
            return FirebaseApp(context.applicationContext ?: context).also { instance = it }
        }

        @JvmStatic
        fun getInstance(): FirebaseApp =
            instance ?: throw IllegalStateException("FirebaseApp is not initialized")

        /** Null when initializeApp has not run; the other stand-ins then work without a context. */
        @JvmStatic
        fun getInstanceOrNull(): FirebaseApp? = instance
    }
}
