/*
 * Wraps a PriceBase as a list item with the price row layout and type id, and creates a
 * PriceViewHolder for each inflated view.
 */
package feature.price.list

import android.view.View
import com.mikepenz.fastadapter.items.ModelAbstractItem
import ru.albetro.app.R
import ru.albetro.data.price.PriceBase

class PriceItem(model: PriceBase,
                override val layoutRes: Int = R.layout.list_item_price,
                override val type: Int = R.id.list_item_price) :
        ModelAbstractItem<PriceBase, PriceViewHolder>(model) {

    override fun getViewHolder(v: View): PriceViewHolder {
        return PriceViewHolder(v)
    }
}
