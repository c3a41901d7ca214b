/*
 * Comment event types selectable by FilterChange: Type1, Type2 or All.
 */
package feature.analytics.screen

enum class CommentEventType {
    Type1,
    Type2,
    All
}
