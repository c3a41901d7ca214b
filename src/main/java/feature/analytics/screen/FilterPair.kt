package feature.analytics.screen

import events.ScreenEvent

/**
 * Same fields as FilterRange, but a distinct type for listeners to match on.
 */
class FilterPair(val count: Int, val timestamp: Long) : ScreenEvent()
