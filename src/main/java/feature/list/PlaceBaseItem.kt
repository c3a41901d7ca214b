/*
 * List item that wraps an OrganizationWithActions model and reports a view type that defaults to
 * list_item_place_id.
 */
package feature.list

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.ModelAbstractItem
import ru.albetro.app.R
import ru.albetro.data.base.OrganizationWithActions

/**
 * Base class for place items
 */
abstract class PlaceBaseItem<VH : RecyclerView.ViewHolder>(
        model: OrganizationWithActions,
        private val viewType: Int = R.id.list_item_place_id)
    : ModelAbstractItem<OrganizationWithActions, VH>(model) {
    /**
     * Returns the constructor value, so subclasses can pass their own view type.
     */
    override val type get() = viewType
}
