/*
 * Starter for the CardNetwork activity that passes false and 1007 to ActivityStarter. It registers
 * a NetworkIdParser for the network id, then the city when it is non-null, then each extra parser
 * in the given order.
 */
package feature.navigation

import app.BundleSerializable
import app.action.ActivityStarter
import feature.ui.activity.CardNetwork
import feature.ui.activity.filter.NetworkIdParser
import ru.albetro.data.ZoonCity

class CardNetworkScreen(networkId: String, city: ZoonCity?, vararg parsers: BundleSerializable)
    : ActivityStarter(CardNetwork::class.java, false, 1007) {
    init {
        addParser(NetworkIdParser(networkId))
        // A null city is skipped, so only the network id and any extras are registered.
        city?.let {
            addParser(it)
        }
        parsers.forEach {
            addParser(it)
        }
    }
}
