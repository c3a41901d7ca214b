package feature.analytics.screen

import events.ScreenEvent

/**
 * Same fields as ScheduleAlarm, but a distinct type for listeners to match on.
 */
class CancelAlarm(val count: Int, val timestamp: Long) : ScreenEvent()
