/*
 * Starter for MarkApplication using ActivityStarter's defaults, registering each supplied parser
 * in the given order.
 */
package feature.navigation

import app.BundleSerializable
import app.action.ActivityStarter
import feature.ui.activity.MarkApplication

class MarkApplicationScreen(vararg parsers: BundleSerializable)
    : ActivityStarter(MarkApplication::class.java) {
    init {
        parsers.forEach {
            addParser(it)
        }
    }
}
