/*
 * List item for a price category that carries its id, name and count. It inflates the place price
 * row layout and creates a CategoryViewHolder for each inflated view.
 */
package feature.price.list

import android.view.View
import com.mikepenz.fastadapter.items.AbstractItem
import ru.albetro.app.R

class CategoryItem(val categoryId: String,
                   val categoryName: String,
                   val count: Int,
                   override val layoutRes: Int = R.layout.list_item_place_price,
                   override val type: Int = R.id.list_item_place_price) :
        AbstractItem<CategoryViewHolder>() {

    override fun getViewHolder(v: View): CategoryViewHolder {
        return CategoryViewHolder(v)
    }
}
