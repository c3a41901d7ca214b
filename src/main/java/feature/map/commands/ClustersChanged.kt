/*
 * Comment event with no data, where only its type is the signal.
 */
package feature.map.commands

import events.CommentEvent

class ClustersChanged : CommentEvent()
