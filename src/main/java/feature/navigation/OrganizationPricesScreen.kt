/*
 * Starter for OrganizationPrices using ActivityStarter's defaults, registering each supplied
 * parser in the given order.
 */
package feature.navigation

import app.BundleSerializable
import app.action.ActivityStarter
import feature.ui.activity.OrganizationPrices

class OrganizationPricesScreen(vararg parsers: BundleSerializable)
    : ActivityStarter(OrganizationPrices::class.java) {
    init {
        parsers.forEach {
            addParser(it)
        }

    }
}
