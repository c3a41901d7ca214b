package feature.price.list

import android.view.View
import c.d.a.x.b_2
import ru.albetro.app.R
import ru.albetro.data.price.PriceBase

/**
 * Plain price row for a PriceBase, using list_item_price and its own type id by default.
 */
class PriceItem(model: PriceBase,
                private val layoutRes: Int = R.layout.list_item_price,
                private val type: Int = R.id.list_item_price) :
        b_2<PriceBase, PriceViewHolder>(model) {

    override fun b(): Int = layoutRes

    override fun getType(): Int = type

    override fun a(v: View): PriceViewHolder {
        return PriceViewHolder(v)
    }
}
