/*
 * Wraps a PriceCategoryGroup as a list item and creates a PlacePriceViewHolder for each inflated
 * view. It uses the same place price layout and type id as CategoryItem.
 */
package feature.price.list

import android.view.View
import com.mikepenz.fastadapter.items.ModelAbstractItem
import ru.albetro.app.R
import ru.albetro.data.price.PriceCategoryGroup

class PlacePriceItem(model: PriceCategoryGroup,
                     override val layoutRes: Int = R.layout.list_item_place_price,
                     override val type: Int = R.id.list_item_place_price) :
        ModelAbstractItem<PriceCategoryGroup, PlacePriceViewHolder>(model) {

    override fun getViewHolder(v: View): PlacePriceViewHolder {
        return PlacePriceViewHolder(v)
    }
}
