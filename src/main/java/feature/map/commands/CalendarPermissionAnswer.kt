/*
 * Comment event carrying an integer position for a calendar permission answer.
 */
package feature.map.commands

import events.CommentEvent

class CalendarPermissionAnswer(val position: Int) : CommentEvent()
