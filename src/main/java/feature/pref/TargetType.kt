/*
 * Two kinds of target, UserMark and CommentObject.
 */
package feature.pref

enum class TargetType {
    UserMark, CommentObject
}
