/*
 * Binds a place-history row that shows both work hours and a comment. On bind, the model's view
 * goes to a WorkHoursHolder and the model's comment goes to a CommentViewHolder; on unbind, the
 * hours are reset and the stars are cleared.
 */
package feature.e.b.c.placehistory

import android.view.View
import com.mikepenz.fastadapter.FastAdapter
import feature.organization.holder.CommentViewHolder
import feature.organization.holder.WorkHoursHolder
import ru.albetro.data.base.OrganizationWithActions

class PlaceHistoryCommentHolder(v : View) : FastAdapter.ViewHolder<PlaceHistoryCommentItem>(v) {

  private val work : WorkHoursHolder<OrganizationWithActions>
  private val comment : CommentViewHolder

  init {
    work = WorkHoursHolder(v)
    comment = CommentViewHolder(v)
  }

  override fun bindView(item : PlaceHistoryCommentItem, payloads : List<Any>) {
    // Both view and comment are asserted with !!, so binding a history entry that lacks either one
    // throws a NullPointerException.
    work.bind(item.model.view!!)
    comment.bind(item.model.comment!!.comment)
  }

  override fun unbindView(item : PlaceHistoryCommentItem) {
    work.reset()
    comment.clearStars()
  }
}
