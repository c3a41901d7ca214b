/*
 * Generic list item that wraps an OrganizationDetails model and reports a view type that defaults
 * to list_item_place_id.
 */
package feature.list

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.ModelAbstractItem
import ru.albetro.app.R
import ru.albetro.data.organization.OrganizationDetails

/**
 * Specific base class for place items
 */
abstract class BasePlaceItem<Model : OrganizationDetails, VH : RecyclerView.ViewHolder>(
        model: Model,
        private val viewType: Int = R.id.list_item_place_id)
    : ModelAbstractItem<Model, VH>(model) {
    /**
     * Returns the constructor value, so subclasses can pass their own view type.
     */
    override val type get() = viewType
}
