/*
 * Starter for CardOrganization that passes false and 1008 to ActivityStarter and registers each
 * supplied parser in order.
 */
package feature.navigation

import app.BundleSerializable
import app.action.ActivityStarter
import feature.ui.activity.CardOrganization

class CardOrganizationScreen(vararg parsers: BundleSerializable)
    : ActivityStarter(CardOrganization::class.java, false, 1008) {
    init {
        parsers.forEach {
            addParser(it)
        }
    }
}
