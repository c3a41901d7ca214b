/*
 * Map event carrying a search count as a plain integer value.
 */
package feature.analytics.map

import events.MapEvent

class SearchCountChange(val count: Int) : MapEvent()
