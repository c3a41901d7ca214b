/*
 * Holds the state of a comment editor (a command, the comment being edited and the id of the
 * comment being answered) and moves it in and out of a Bundle.
 */
package feature.ui.activity.filter

import android.os.Bundle
import app.BundleSerializable
import ru.albetro.data.comment.ZoonComment

data class CommentModelParser(
    var command: String? = null,
    var comment: ZoonComment? = null,
    var commentParentId: String? = null
): BundleSerializable {

    /**
     * Builds a label from two fields: no comment with a parent id gives "new_answer", a comment
     * with no parent gives "edit".
     */
    fun getCommentAction(): String {
        var text = if (comment == null) "new" else "edit"
        text += if (commentParentId != null) "_answer" else ""
        return text
    }

    override fun serialize(bundle: Bundle?): Bundle {
        return (bundle ?: Bundle()).apply {
            putParcelable(Key, comment)
            putString(ParentIdKey, commentParentId)
            putString(CommandKey, command)
        }
    }

    // Only the first bundle is read; a missing one resets the comment
    override fun load(vararg bundle: Bundle?): CommentModelParser {
        val bundleOne = bundle.firstOrNull()
        command = bundleOne?.getString(CommandKey)?: command
        commentParentId = bundleOne?.getString(ParentIdKey)?: commentParentId

        // apply yields the fetched parcelable itself, and the comparison uses equals, so an equal
        // comment keeps the existing instance.
        bundleOne?.getParcelable<ZoonComment>(Key).apply {
            if (this != comment) {
                comment = this
            }
        }
        return this
    }

    companion object {
        private const val Key = "CommentModelParser.CommentObject"
        private const val ParentIdKey = "CommentModelParser.ParentId"
        private const val CommandKey = "CommentModelParser.CommentCommand"
    }

}
