package feature.e.b.c.placehistory

import android.view.View
import com.mikepenz.fastadapter.FastAdapter
import feature.organization.holder.OrganizationViewHolder

class PlaceHistoryViewHolder(v : View) : FastAdapter.ViewHolder<PlaceHistoryViewItem>(v) {

  private val tags : OrganizationViewHolder

  init {
    tags = OrganizationViewHolder(v)
  }

  override fun bindView(item : PlaceHistoryViewItem, payloads : List<Any>) {
    if (item.pair != null) tags.event = item.pair
    tags.notificationEnabled = item.selected
    // Cleared after use, so notifications show enabled on one bind only; a rebind shows them
    // disabled.
    item.selected = false
    tags.bind(item.model)
  }

  override fun unbindView(item : PlaceHistoryViewItem) {
    tags.reset()
  }
}
