/*
 * Wraps a HistoryItem as a FastAdapter list item that inflates the place-history comment layout by
 * default and binds through PlaceHistoryCommentHolder.
 */
package feature.e.b.c.placehistory

import android.view.View
import com.mikepenz.fastadapter.items.ModelAbstractItem
import feature.db.history.HistoryItem
import ru.albetro.app.R

class PlaceHistoryCommentItem(model : HistoryItem,
    override val layoutRes : Int = R.layout.list_item_place_history_comment,
    private val idRes : Int = R.id.list_item_place_id) : ModelAbstractItem<HistoryItem, PlaceHistoryCommentHolder>(
    model) {

  /**
   * The view type is idRes, so items built with the same idRes share one type and can reuse each
   * other's holders.
   */
  override val type get() = idRes

  override fun getViewHolder(v : View) = PlaceHistoryCommentHolder(v)
}
