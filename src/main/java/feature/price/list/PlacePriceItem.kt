package feature.price.list

import android.view.View
import c.d.a.x.b_2
import ru.albetro.app.R
import ru.albetro.data.price.PriceCategoryGroup

/**
 * Wraps a PriceCategoryGroup; its defaults match CategoryItem, so both rows use the same layout
 * and type id.
 */
class PlacePriceItem(model: PriceCategoryGroup,
                     private val layoutRes: Int = R.layout.list_item_place_price,
                     private val type: Int = R.id.list_item_place_price) :
        b_2<PriceCategoryGroup, PlacePriceViewHolder>(model) {

    override fun b(): Int = layoutRes

    override fun getType(): Int = type

    override fun a(v: View): PlacePriceViewHolder {
        return PlacePriceViewHolder(v)
    }
}
