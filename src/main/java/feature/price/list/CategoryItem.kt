package feature.price.list

import android.view.View
import c.d.a.x.a
import ru.albetro.app.R

/**
 * Same default layout and type id as PlacePriceItem, so both rows bind to views holding text1 and
 * text2.
 */
class CategoryItem(val categoryId: String,
                   val categoryName: String,
                   val count: Int,
                   private val layoutRes: Int = R.layout.list_item_place_price,
                   private val type: Int = R.id.list_item_place_price) :
        a<CategoryViewHolder>() {

    override fun b(): Int = layoutRes

    override fun getType(): Int = type

    override fun a(v: View): CategoryViewHolder {
        return CategoryViewHolder(v)
    }
}
