package feature.list

import androidx.recyclerview.widget.RecyclerView
import c.d.a.x.b_2
import ru.albetro.app.R
import ru.albetro.data.base.OrganizationWithActions

/**
 * Base class for place items
 */
abstract class PlaceBaseItem<VH : RecyclerView.ViewHolder>(
        model: OrganizationWithActions,
        private val viewType: Int = R.id.list_item_place_id)
    : b_2<OrganizationWithActions, VH>(model) {
    /**
     * Uses the same default id as BasePlaceItem, so both report one type by default.
     */
    override fun getType() = viewType
}
