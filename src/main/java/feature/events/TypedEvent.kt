/*
 * Event tagged with a NotificationKind and carrying a nullable, untyped value that receivers must
 * cast.
 */
package feature.events

import app.Event

class TypedEvent(val type: NotificationKind,
                 val value: Any?) : Event()
