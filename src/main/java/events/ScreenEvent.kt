/*
 * Base of ScheduleAlarm and CancelAlarm; adds nothing to Event.
 */
package events

import app.Event

abstract class ScreenEvent : Event()
