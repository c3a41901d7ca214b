// Stand-in for the unavailable Fabric service: starts the kits it is given and logs them.
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

class Fabric private constructor(
    val context: Context,
    val kits: List<Kit>,
    val isDebuggable: Boolean
) {

    class Builder(context: Context) {
        private val context: Context = context.applicationContext ?: context
        private val kits = ArrayList<Kit>()
        private var debuggable = false

        fun kits(vararg kits: Kit): Builder = apply {
            this.kits.addAll(kits)
        }

        fun debuggable(enabled: Boolean): Builder = apply {
            debuggable = enabled
        }

        fun build() = Fabric(context, ArrayList(kits), debuggable)
    }

    companion object {
        private const val TAG = "Fabric"

        /** The instance set up by the last with call; null before it. */
        @Volatile
        private var singleton: Fabric? = null

        /**
         * Fabric itself keeps its first instance and sets kits up in the background, but this stub
         * replaces the instance on every call and only flags and logs each kit.
         */
        @JvmStatic
        fun with(fabric: Fabric): Fabric {
            fabric.kits.forEach {
                it.isInitialized = true
                Log.i(TAG, "kit ${it.getIdentifier()} ${it.getVersion()} started, debuggable=${fabric.isDebuggable}")
            }
            singleton = fabric
            return fabric
        }

        @JvmStatic
        fun isInitialized(): Boolean = singleton != null

        @JvmStatic
        fun <T : Kit> getKit(cls: Class<T>): T? = singleton?.kits?.filterIsInstance(cls)?.firstOrNull()
    }
}
