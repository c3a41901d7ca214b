/*
 * Place item for an OrganizationDetails model that uses the list_item_place_with_prices layout.
 * Its view type comes from BasePlaceItem.
 */
package feature.list

import android.view.View
import androidx.annotation.LayoutRes
import ru.albetro.app.R
import ru.albetro.data.organization.OrganizationDetails

/**
 * Template for organization item with prices
 */
class PlaceWithPricesItem(
        model: OrganizationDetails,
        @LayoutRes override val layoutRes: Int = R.layout.list_item_place_with_prices)
    : BasePlaceItem<OrganizationDetails, PlaceWithPricesViewHolder>(model) {

    /**
     * Wraps the view in a PlaceWithPricesViewHolder.
     */
    override fun getViewHolder(v: View) = PlaceWithPricesViewHolder(v)

}
