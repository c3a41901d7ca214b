/*
 * Binds a place-history mark row: the item's model goes to a RatingViewHolder on bind, and that
 * holder is reset on unbind before the view is reused.
 */
package feature.e.b.c.placehistory

import android.view.View
import com.mikepenz.fastadapter.FastAdapter
import feature.organization.holder.RatingViewHolder

class PlaceHistoryMarkHolder(v : View) : FastAdapter.ViewHolder<PlaceHistoryMarkItem>(v) {

  private val markView = RatingViewHolder(v)

  override fun bindView(item : PlaceHistoryMarkItem, payloads : List<Any>) {
    markView.bind(item.model)
  }

  override fun unbindView(item : PlaceHistoryMarkItem) {
    markView.reset()
  }
}
