/*
 * Event carrying a name and string pairs that only the class itself can set.
 */
package feature.analytics

import app.Event
import kotlin.Pair

class EventDetails : Event() {
    var params: Array<Pair<String, String>>? = null
        private set
    var name: String? = null
        private set
}
