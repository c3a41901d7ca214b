/*
 * Screen event carrying an integer count and a long timestamp value.
 */
package feature.analytics.screen

import events.ScreenEvent

class ScheduleAlarm(val count: Int, val timestamp: Long) : ScreenEvent()
