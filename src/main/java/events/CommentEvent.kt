/*
 * Base of CalendarPermissionAnswer, ClustersChanged and RemindersChanged; adds nothing to Event.
 */
package events

import app.Event

abstract class CommentEvent : Event()
