/*
 * Starter for RootLevel using ActivityStarter's defaults, registering each supplied parser in
 * order.
 */
package feature.navigation

import app.BundleSerializable
import app.action.ActivityStarter
import feature.ui.activity.RootLevel

class RootLevelScreen(vararg parsers: BundleSerializable)
    : ActivityStarter(RootLevel::class.java) {
    init {
        parsers.forEach {
            addParser(it)
        }
    }
}
