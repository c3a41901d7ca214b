/*
 * Shows a ZoonComment as a list row. It reports itself as expanded when the comment has a parent
 * id, so BottomSpacingDecoration adds no bottom gap to the row before it.
 */
package feature.list

import android.view.View
import com.mikepenz.fastadapter.items.ModelAbstractItem
import feature.decoration.BottomSpacingDecoration
import ru.albetro.app.R
import ru.albetro.data.comment.ZoonComment

class CommentItem(
    model: ZoonComment,
    override val layoutRes: Int = R.layout.list_item_place_comment,
    private val typeId: Int = R.id.list_item_place_comment
) : ModelAbstractItem<ZoonComment, CommentViewHolder>(model), BottomSpacingDecoration.SpacedItem {

    /**
     * Read once, when the item is built.
     */
    private val expanded = model.hasParentId

    override fun isExpanded(): Boolean {
        return expanded
    }

    override val type: Int get() {
        return typeId
    }

    override fun getViewHolder(v: View): CommentViewHolder {
        return CommentViewHolder(v)
    }
}
