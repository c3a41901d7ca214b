/*
 * Holds either a string resource id or a plain string and turns it into display text.
 */
package app.action

import android.content.res.Resources
import app.Action

open class Message2(private val message : Any) : Action() {
    fun resolve(resources: Resources) : String {
        return if (message is Int) {
            resources.getString(message)
        }
        else {
            // Any value that is neither Int nor String throws ClassCastException here.
            message as String
        }
    }
}
