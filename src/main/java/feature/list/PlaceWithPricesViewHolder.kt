package feature.list

import android.view.View
import c.d.a.b_2.c_2
import feature.organization.holder.OrganizationPriceHolder

/**
 * Place organization view holder
 */
class PlaceWithPricesViewHolder(
        view: View
) : c_2<PlaceWithPricesItem>(view) {

    /**
     * Field binding is delegated to OrganizationPriceHolder, which wraps the same item view.
     */
    private val placeView = OrganizationPriceHolder(view)

    override fun d(item: PlaceWithPricesItem) {
        placeView.reset()
    }

    override fun a(item: PlaceWithPricesItem, payloads: MutableList<Any>) {
        placeView.bind(item.g())
    }

}
