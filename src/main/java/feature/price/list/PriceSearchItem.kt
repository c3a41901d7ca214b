package feature.price.list

import android.view.View
import c.d.a.x.b_2
import ru.albetro.app.R
import ru.albetro.data.price.PriceDetail

/**
 * Search result row for a PriceDetail; by default its layout and type id differ from PriceItem.
 */
class PriceSearchItem(model: PriceDetail,
                      private val layoutRes: Int = R.layout.list_item_price_search,
                      private val type: Int = R.id.list_item_price_search) :
        b_2<PriceDetail, PriceSearchViewHolder>(model) {

    override fun b(): Int = layoutRes

    override fun getType(): Int = type

    override fun a(v: View): PriceSearchViewHolder {
        return PriceSearchViewHolder(v)
    }
}
