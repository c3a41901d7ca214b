/*
 * Passes binding and reset of a PlaceWithPricesItem to one OrganizationPriceHolder created over
 * the same view.
 */
package feature.list

import android.view.View
import com.mikepenz.fastadapter.FastAdapter
import feature.organization.holder.OrganizationPriceHolder

/**
 * Place organization view holder
 */
class PlaceWithPricesViewHolder(
        view: View
) : FastAdapter.ViewHolder<PlaceWithPricesItem>(view) {

    private val placeView = OrganizationPriceHolder(view)

    override fun unbindView(item: PlaceWithPricesItem) {
        // Resets the holder on unbind, before the view is reused for another item.
        placeView.reset()
    }

    override fun bindView(item: PlaceWithPricesItem, payloads: List<Any>) {
        placeView.bind(item.model)
    }

}
