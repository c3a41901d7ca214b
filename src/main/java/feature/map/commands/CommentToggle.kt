/*
 * Comment event carrying an enabled flag and an integer index.
 */
package feature.map.commands

import events.CommentEvent

class CommentToggle(val enabled: Boolean, val index: Int) : CommentEvent()
