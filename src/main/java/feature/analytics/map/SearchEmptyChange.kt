/*
 * Map event with no data, where its type alone is the signal.
 */
package feature.analytics.map

import events.MapEvent

class SearchEmptyChange : MapEvent()
