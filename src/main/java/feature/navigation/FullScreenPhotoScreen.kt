/*
 * Starter for FullScreenPhoto using ActivityStarter's defaults, registering each supplied parser
 * in the given order.
 */
package feature.navigation

import app.BundleSerializable
import app.action.ActivityStarter
import feature.ui.activity.FullScreenPhoto

class FullScreenPhotoScreen(vararg parsers: BundleSerializable)
    : ActivityStarter(FullScreenPhoto::class.java) {
    init {
        parsers.forEach {
            addParser(it)
        }
    }
}
