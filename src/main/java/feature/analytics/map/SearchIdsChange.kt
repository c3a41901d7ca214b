/*
 * Map event carrying any number of ids, where hasMultiple is true only for two or more.
 */
package feature.analytics.map

import events.MapEvent

class SearchIdsChange(vararg val ids: String) : MapEvent() {
    fun hasMultiple(): Boolean {
        return ids.size > 1
    }
}
