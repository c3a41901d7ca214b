/*
 * Screen event carrying the selected comment event type as a filter.
 */
package feature.analytics.screen

import events.ScreenEvent

class FilterChange(val type: CommentEventType) : ScreenEvent()
