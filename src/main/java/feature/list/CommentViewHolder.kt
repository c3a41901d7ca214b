/*
 * Hands binding to the organization CommentViewHolder built on the same view, and clears its stars
 * on unbind.
 */
package feature.list

import android.view.View
import com.mikepenz.fastadapter.FastAdapter
import feature.organization.holder.CommentViewHolder

class CommentViewHolder(view: View) : FastAdapter.ViewHolder<CommentItem>(view) {

    /**
     * The explicit import wins over this same-named class, so this is the organization holder.
     */
    private val commentView: CommentViewHolder = CommentViewHolder(view)

    override fun bindView(item: CommentItem, payloads: List<Any>) {
        commentView.bind(item.model)
    }

    override fun unbindView(item: CommentItem) {
        commentView.clearStars()
    }
}
