/*
 * Comment event with no data, told apart from other comment events by type alone.
 */
package feature.map.commands

import events.CommentEvent

class CommentDefault : CommentEvent()
