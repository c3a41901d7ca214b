/*
 * Enum with two values, used as the kind tag of TypedEvent.
 */
package feature.events

enum class NotificationKind {
    NotificationMenu,
    NotificationBuilder
}
