/*
 * Comment event built from a nullable id and a flag that defaults to false.
 */
package feature.map.commands

import events.CommentEvent

class RemindersChanged(id: Long?, flag: Boolean = false) : CommentEvent()
