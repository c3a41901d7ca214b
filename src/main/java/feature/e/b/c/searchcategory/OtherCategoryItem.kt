/*
 * Wraps a ZoonCategory as a list item that inflates the other-category layout by default, binds
 * through OtherCategoryHolder and uses idRes as its view type.
 */
package feature.e.b.c.searchcategory

import android.view.View
import com.mikepenz.fastadapter.items.ModelAbstractItem
import ru.albetro.app.R
import ru.albetro.data.ZoonCategory

class OtherCategoryItem(model : ZoonCategory,
    override val layoutRes : Int = R.layout.list_item_search_category_other_item,
    private val idRes : Int = R.id.list_item_search_category_other) : ModelAbstractItem<ZoonCategory, OtherCategoryHolder>(
    model) {

  override val type get() = idRes

  override fun getViewHolder(v : View) = OtherCategoryHolder(v)

}
