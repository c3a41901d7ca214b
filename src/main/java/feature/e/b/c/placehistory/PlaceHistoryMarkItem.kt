/*
 * Wraps a Place as a PlaceBaseItem that inflates the place-history mark layout by default and
 * creates a PlaceHistoryMarkHolder for its views.
 */
package feature.e.b.c.placehistory

import android.view.View
import feature.db.model.Place
import feature.list.PlaceBaseItem
import ru.albetro.app.R

class PlaceHistoryMarkItem(model : Place,
    override val layoutRes : Int = R.layout.list_item_place_history_mark) : PlaceBaseItem<PlaceHistoryMarkHolder>(
    model) {

  override fun getViewHolder(v : View) = PlaceHistoryMarkHolder(v)
}
