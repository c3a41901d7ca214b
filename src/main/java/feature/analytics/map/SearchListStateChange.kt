/*
 * Map event carrying one of six search list states, whose toString prints a fixed label followed
 * by the state's name.
 */
package feature.analytics.map

import events.MapEvent

class SearchListStateChange(val state: SearchListState) : MapEvent() {

    enum class SearchListState {
        Preview, Show, Hide, HideDone, SinglePlaceHideDone, Move
    }

    override fun toString(): String {
        return "SearchListStateChange - " + state
    }
}
