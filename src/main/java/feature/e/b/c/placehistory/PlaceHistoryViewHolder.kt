package feature.e.b.c.placehistory

import android.view.View
import c.d.a.b_2.c_2
import feature.organization.holder.OrganizationViewHolder

class PlaceHistoryViewHolder(v : View) : c_2<PlaceHistoryViewItem>(v) {

  private val tags : OrganizationViewHolder

  init {
    tags = OrganizationViewHolder(v)
  }

  override fun a(item : PlaceHistoryViewItem, payloads : List<Any>) {
    if (item.pair != null) tags.setEvent(item.pair)
    tags.setNotificationEnabled(item.selected)
    // Cleared after use, so notifications show enabled on one bind only; a rebind shows them
    // disabled.
    item.selected = false
    tags.bind(item.g())
  }

  override fun d(item : PlaceHistoryViewItem) {
    tags.reset()
  }
}
