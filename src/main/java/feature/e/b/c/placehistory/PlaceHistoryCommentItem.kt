package feature.e.b.c.placehistory

import android.view.View
import c.d.a.x.b_2
import feature.db.history.HistoryItem
import ru.albetro.app.R

/**
 * The holder dereferences both view and comment with !!, so both must be non-null.
 */
class PlaceHistoryCommentItem(model : HistoryItem,
    private val layoutRes : Int = R.layout.list_item_place_history_comment,
    private val idRes : Int = R.id.list_item_place_id) : b_2<HistoryItem, PlaceHistoryCommentHolder>(
    model) {

  override fun b() = layoutRes

  override fun getType() = idRes

  override fun a(v : View) = PlaceHistoryCommentHolder(v)
}
