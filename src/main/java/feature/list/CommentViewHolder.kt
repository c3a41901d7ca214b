package feature.list

import android.view.View
import com.mikepenz.fastadapter.FastAdapter
import feature.common.list.items.content.CommentContentHolder

class CommentViewHolder(view: View) : FastAdapter.ViewHolder<CommentItem>(view) {

    /**
     * Built once per holder and reused for every comment bound to it.
     */
    private val commentView: CommentContentHolder = CommentContentHolder(view)

    override fun bindView(item: CommentItem, payloads: List<Any>) {
        commentView.bind(item.g())
    }

    override fun d(item: CommentItem) {
        // Only the stars are cleared here.
        commentView.clearStars()
    }
}
