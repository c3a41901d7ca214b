/*
 * Binds an OtherCategoryItem by setting the category's name as the text; the item's root view must
 * be a TextView or the cast throws.
 */
package feature.e.b.c.searchcategory

import android.view.View
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter

class OtherCategoryHolder(v : View) : FastAdapter.ViewHolder<OtherCategoryItem>(v) {


  override fun bindView(item : OtherCategoryItem, payloads : List<Any>) {
    val tv = itemView as TextView
    tv.text = item.model.name
  }

  override fun unbindView(item : OtherCategoryItem) {}

}
