// Stand-in for the unavailable Crashlytics service: hands everything to CrashlyticsCore, which logs it and keeps it in memory.
package com.crashlytics.android

import com.crashlytics.android.core.CrashlyticsCore
import io.fabric.sdk.android.Kit

class Crashlytics private constructor(val core: CrashlyticsCore) : Kit() {

    override fun getIdentifier() = "com.crashlytics.sdk.android.crashlytics"

    /**
     * A fixed string, where the real kit reports its library version.
     */
    override fun getVersion() = "stand-in"

    class Builder {
        private var core: CrashlyticsCore? = null

        fun core(core: CrashlyticsCore): Builder = apply { this.core = core }

        fun build(): Crashlytics = Crashlytics(core ?: CrashlyticsCore.getInstance()).also { instance = it }
    }

    companion object {
        @Volatile
        private var instance: Crashlytics? = null

        /** The kit built last, or one around the current core. */
        @JvmStatic
        fun getInstance(): Crashlytics =
            instance?.takeIf { it.core === CrashlyticsCore.getInstance() }
                ?: Crashlytics(CrashlyticsCore.getInstance()).also { instance = it }

        @JvmStatic
        fun logException(throwable: Throwable?) = getInstance().core.logException(throwable)

        @JvmStatic
        fun setString(key: String, value: String?) = getInstance().core.setString(key, value)

        @JvmStatic
        fun log(msg: String) = getInstance().core.log(msg)
    }
}
