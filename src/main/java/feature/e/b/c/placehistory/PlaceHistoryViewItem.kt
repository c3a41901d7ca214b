package feature.e.b.c.placehistory

import android.view.View
import feature.analytics.event.AnalyticsEvent
import feature.list.PlaceBaseItem
import ru.albetro.app.R
import ru.albetro.data.base.OrganizationWithActions

/**
 * When pair is null the holder skips setEvent.
 */
class PlaceHistoryViewItem(model : OrganizationWithActions,
    val pair : Pair<AnalyticsEvent, AnalyticsEvent>? = null,
    private val layoutRes : Int = R.layout.list_item_place_history_view) : PlaceBaseItem<PlaceHistoryViewHolder>(
    model) {

  /**
   * The holder clears this after reading it.
   */
  var selected = false

  override fun b() = layoutRes

  override fun a(v : View) = PlaceHistoryViewHolder(v)

}
