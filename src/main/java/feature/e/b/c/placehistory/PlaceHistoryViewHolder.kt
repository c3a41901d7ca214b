/*
 * Binds an organization row in place history through OrganizationViewHolder. Before binding the
 * model, it passes the holder the item's optional analytics event pair and its one-shot selected
 * flag.
 */
package feature.e.b.c.placehistory

import android.view.View
import com.mikepenz.fastadapter.FastAdapter
import feature.organization.holder.OrganizationViewHolder

class PlaceHistoryViewHolder(v : View) : FastAdapter.ViewHolder<PlaceHistoryViewItem>(v) {

  private val placeView : OrganizationViewHolder

  init {
    placeView = OrganizationViewHolder(v)
  }

  override fun bindView(item : PlaceHistoryViewItem, payloads : List<Any>) {
    // When pair is null, the holder's event is left as it was.
    if (item.pair != null) placeView.event = item.pair
    placeView.notificationEnabled = item.selected
    // selected is cleared right after it is read, so notificationEnabled is true only on the first
    // bind after the flag was set; later rebinds pass false.
    item.selected = false
    placeView.bind(item.model)
  }

  override fun unbindView(item : PlaceHistoryViewItem) {
    placeView.reset()
  }
}
