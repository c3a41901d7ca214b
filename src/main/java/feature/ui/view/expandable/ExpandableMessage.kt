/*
 * Handler message kinds; their ordinals are sent as Message.what.
 */
package feature.ui.view.expandable

enum class ExpandableMessage {
    SetContent,
    ExpandableEnable
}
