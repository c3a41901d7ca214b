/*
 * Map event carrying a single boolean flag for search state.
 */
package feature.analytics.map

import events.MapEvent

class SearchFlagChange(val flag: Boolean) : MapEvent()
