/*
 * Starter for OrganizationOnMap using ActivityStarter's defaults, registering each supplied parser
 * in the given order.
 */
package feature.navigation

import app.BundleSerializable
import app.action.ActivityStarter
import feature.ui.activity.OrganizationOnMap

class OrganizationOnMapScreen(vararg parsers: BundleSerializable)
    : ActivityStarter(OrganizationOnMap::class.java) {
    init {
        parsers.forEach {
            addParser(it)
        }
    }
}
