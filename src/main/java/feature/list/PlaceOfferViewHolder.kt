package feature.list

import android.view.View
import c.d.a.b_2.c_2
import feature.ui.view.expandable.ExpandablePlaceOffer

class PlaceOfferViewHolder(view: View)
    : c_2<PlaceOfferItem>(view) {

    override fun d(item: PlaceOfferItem) {
    }

    override fun a(item: PlaceOfferItem, payloads: MutableList<Any>) {
        (itemView as ExpandablePlaceOffer).bind(item.offer, item.placeId)
        if (item.isOpen) {
            // Resetting first stops later rebinds from expanding again, and expansion waits 100 ms
            // after binding.
            item.setOpen(false)
            itemView.postDelayed({
                (itemView as ExpandablePlaceOffer).expandOffer()
            }, 100)
        }
    }
}
