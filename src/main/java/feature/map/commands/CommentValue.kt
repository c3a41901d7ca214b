/*
 * Comment event carrying an untyped nullable value, which defaults to null, and a flag that
 * defaults to false.
 */
package feature.map.commands

import events.CommentEvent

class CommentValue(val value: Any? = null, val flag: Boolean = false) : CommentEvent()
