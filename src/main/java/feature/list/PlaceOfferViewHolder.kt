/*
 * Binds a PlaceOfferItem into an ExpandablePlaceOffer view and expands it once, with a delay, when
 * the item is flagged open.
 */
package feature.list

import android.view.View
import com.mikepenz.fastadapter.FastAdapter
import feature.ui.view.expandable.ExpandablePlaceOffer

class PlaceOfferViewHolder(view: View)
    : FastAdapter.ViewHolder<PlaceOfferItem>(view) {

    /**
     * Created once per holder, so the same instance can be removed in unbindView.
     */
    private val expand = Runnable { (itemView as ExpandablePlaceOffer).expand() }

    override fun unbindView(item: PlaceOfferItem) {
        // Drops a pending expand, so a recycled view does not expand for another item.
        itemView.removeCallbacks(expand)
    }

    override fun bindView(item: PlaceOfferItem, payloads: List<Any>) {
        (itemView as ExpandablePlaceOffer).setOffer(item.offer, item.placeId)
        // Clears the flag before posting, so later binds of the same item do not expand again.
        if (item.isOpen) {
            item.setOpen(false)
            itemView.postDelayed(expand, 100)
        }
    }
}
