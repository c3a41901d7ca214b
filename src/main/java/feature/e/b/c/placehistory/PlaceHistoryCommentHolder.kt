package feature.e.b.c.placehistory

import android.view.View
import c.d.a.b_2.c_2
import feature.organization.holder.CommentViewHolder
import feature.organization.holder.WorkHoursHolder
import ru.albetro.data.base.OrganizationWithActions

class PlaceHistoryCommentHolder(v : View) : c_2<PlaceHistoryCommentItem>(v) {

  private val work : WorkHoursHolder<OrganizationWithActions>
  private val comment : CommentViewHolder

  init {
    work = WorkHoursHolder(v)
    comment = CommentViewHolder(v)
  }

  override fun a(item : PlaceHistoryCommentItem, payloads : List<Any>) {
    // Throws NullPointerException if the history entry has no view or no comment.
    work.bind(item.g().view!!)
    comment.bind(item.g().comment!!.comment)
  }

  /**
   * Clears the hours and the stars set when binding.
   */
  override fun d(item : PlaceHistoryCommentItem) {
    work.reset()
    comment.clearStars()
  }
}
