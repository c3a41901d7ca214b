/*
 * Builds a header item whose rows are horizontal LinearLayouts, each holding three CategoryViews,
 * all created up front by buildRows. CategoryRowsHolder later attaches these prebuilt views under
 * its title, so buildRows has to run before the item is bound; until then rows is empty.
 */
package feature.e.b.c.searchcategory

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.mikepenz.fastadapter.items.AbstractItem
import feature.ui.view.layout.CategoryView
import ru.albetro.app.R
import ru.albetro.data.ZoonCategory

class CategoryRowsItem(override val layoutRes : Int = R.layout.list_item_search_category_header,
    private val idRes : Int = R.id.list_item_search_category_header) : AbstractItem<CategoryRowsHolder>() {

  val rows = ArrayList<View>()

  override val type get() = idRes

  override fun getViewHolder(v : View) = CategoryRowsHolder(v)

  /**
   * Moves the categories with an order index below 10 out of [list] into rows of three views;
   * the ones that would not fill a whole row stay in [list].
   */
  fun buildRows(list : ArrayList<ZoonCategory>, context : Context) : CategoryRowsItem {
    val outList = ArrayList<ZoonCategory>()
    list.forEach {
      if (it.orderIndex < 10) {
        outList.add(it)
      }
    }
    // Trims from the end until the count is a multiple of three. For example, 8 matches drop to 6,
    // giving two full rows, and the two dropped categories stay in list.
    while (outList.size % 3 != 0) {
      outList.removeAt(outList.size - 1)
    }
    // One params object is shared by every view; with equal weights of 1, the three views split a
    // row's width, and each is main_category_h tall.
    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        context.resources.getDimensionPixelSize(R.dimen.main_category_h))
    params.weight = 1f

    var layout : LinearLayout? = null
    for (category in outList) {
      // Each kept category is removed from the caller's list, which is changed in place.
      list.remove(category)
      if (layout == null) {
        layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
      }
      val item = CategoryView(context)
      item.setCategory(category)
      layout.addView(item, params)

      // A row is stored once it holds three views; because outList is a multiple of three, no
      // partial row is left over.
      if (layout.childCount == 3) {
        rows.add(layout)
        layout = null
      }
    }
    // Returning this lets construction and buildRows be chained; calling buildRows again appends
    // more rows.
    return this
  }

}
