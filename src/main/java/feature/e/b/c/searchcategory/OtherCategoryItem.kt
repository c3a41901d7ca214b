package feature.e.b.c.searchcategory

import android.view.View
import c.d.a.x.b_2
import ru.albetro.app.R
import ru.albetro.data.Category

/**
 * The holder casts the layout root to a TextView and shows the category name.
 */
class OtherCategoryItem(model : Category,
    private val layoutRes : Int = R.layout.list_item_search_category_other_item,
    private val idRes : Int = R.id.list_item_search_category_other) : b_2<Category, OtherCategoryHolder>(
    model) {

  override fun b() = layoutRes

  override fun getType() = idRes

  override fun a(v : View) = OtherCategoryHolder(v)

}
