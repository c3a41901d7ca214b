/*
 * Wraps a PriceDetail as a list item with the price search layout and type id, and creates a
 * PriceSearchViewHolder for each inflated view.
 */
package feature.price.list

import android.view.View
import com.mikepenz.fastadapter.items.ModelAbstractItem
import ru.albetro.app.R
import ru.albetro.data.price.PriceDetail

class PriceSearchItem(model: PriceDetail,
                      override val layoutRes: Int = R.layout.list_item_price_search,
                      override val type: Int = R.id.list_item_price_search) :
        ModelAbstractItem<PriceDetail, PriceSearchViewHolder>(model) {

    override fun getViewHolder(v: View): PriceSearchViewHolder {
        return PriceSearchViewHolder(v)
    }
}
