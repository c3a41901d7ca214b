package feature.e.b.c.placehistory

import android.view.View
import c.d.a.b_2.c_2
import feature.organization.holder.RatingViewHolder

class PlaceHistoryMarkHolder(v : View) : c_2<PlaceHistoryMarkItem>(v) {

  private val markView = RatingViewHolder(v)

  override fun a(item : PlaceHistoryMarkItem, payloads : List<Any>) {
    markView.bind(item.g())
  }

  /**
   * Clears the rating shown by the bind above, so no earlier mark remains.
   */
  override fun d(item : PlaceHistoryMarkItem) {
    markView.reset()
  }
}
