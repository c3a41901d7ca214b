/*
 * Comment event carrying a boolean flag together with an integer position.
 */
package feature.map.commands

import events.CommentEvent

class CommentFlags(val flag: Boolean, val position: Int) : CommentEvent()
