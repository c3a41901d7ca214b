package feature.map.commands

import events.CommentEvent

/**
 * Data-free comment event, a separate type from ClustersChanged.
 */
class CommentEmptyEvent : CommentEvent()
