/*
 * Registers the application with ApplicationTracker once its base context is attached, after
 * super, and uses its toString as instance id.
 */
package app.base

import android.app.Application
import android.content.Context
import app.ApplicationTracker
import app.Dispatcher

abstract class BaseApplication : Application(), Dispatcher {
    override val instanceId: String
        get() = toString()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        ApplicationTracker.instance.register(this)

    }
}
