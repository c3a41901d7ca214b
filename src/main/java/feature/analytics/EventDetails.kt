package feature.analytics

import base.BaseEvent
import kotlin.Pair

class EventDetails : BaseEvent() {
    /**
     * Both are null until set from inside the class.
     */
    var params: Array<Pair<String, String>>? = null
        private set
    var name: String? = null
        private set
}
