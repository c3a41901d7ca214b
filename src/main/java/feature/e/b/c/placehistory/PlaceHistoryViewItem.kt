/*
 * Wraps an OrganizationWithActions as a place-history list item that carries an optional pair of
 * analytics events, which its holder hands on at bind time.
 */
package feature.e.b.c.placehistory

import android.view.View
import feature.analytics.event.AnalyticsEvent
import feature.list.PlaceBaseItem
import ru.albetro.app.R
import ru.albetro.data.base.OrganizationWithActions

class PlaceHistoryViewItem(model : OrganizationWithActions,
    val pair : Pair<AnalyticsEvent, AnalyticsEvent>? = null,
    override val layoutRes : Int = R.layout.list_item_place_history_view) : PlaceBaseItem<PlaceHistoryViewHolder>(
    model) {

  /**
   * Setting this to true enables notifications for the next bind only, because
   * PlaceHistoryViewHolder reads it and then resets it to false.
   */
  @JvmField var selected = false

  override fun getViewHolder(v : View) = PlaceHistoryViewHolder(v)

}
