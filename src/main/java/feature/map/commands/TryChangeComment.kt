/*
 * Comment event carrying an optional comment and parent string, with value equality, so two
 * instances holding equal fields compare equal and hash alike.
 */
package feature.map.commands

import events.CommentEvent
import ru.albetro.data.comment.ZoonComment

class TryChangeComment(val comment: ZoonComment? = null, val parent: String? = null) :
    CommentEvent() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is TryChangeComment) {
            return this.comment == other.comment && this.parent == other.parent
        }
        return false
    }

    /**
     * Null fields hash as 0 through Kotlin's nullable hashCode, so equal instances, including
     * all-null ones, give equal hashes.
     */
    override fun hashCode(): Int {
        var result = comment.hashCode()
        result = 31 * result + parent.hashCode()
        return result
    }

    override fun toString(): String {
        return "TryChangeComment(comment=$comment, parent=$parent)"
    }
}
