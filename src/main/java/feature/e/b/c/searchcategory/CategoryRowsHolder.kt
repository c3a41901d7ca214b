package feature.e.b.c.searchcategory

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter
import feature.events.CategoryChanged
import feature.ui.fragment.impl.onboarding.OnBoardingCategoryItem

class CategoryRowsHolder(v : View) : FastAdapter.ViewHolder<CategoryRowsItem>(v) {

  private val title : TextView

  init {
    title = v.findViewById<TextView>(android.R.id.text1)!!
    title.setOnClickListener(HeaderClickListener)
  }

  override fun bindView(item : CategoryRowsItem, payloads : List<Any>) {
    OnBoardingCategoryItem(title).bind()

    // itemView must be a LinearLayout or this cast throws; the rows go after the title.
    val root = itemView as LinearLayout
    // rows of another item (the last city's, say) are dropped; this item's are added only once
    if (root.childCount > 1 && root.getChildAt(1) !== item.rows.firstOrNull()) root.removeViews(1, root.childCount - 1)
    if (root.childCount == 1) {
      for (it in item.rows) {
        // A view can have only one parent, so the same item cannot feed a second holder.
        root.addView(it)
        it.invalidate()
      }
    }
  }

  override fun unbindView(item : CategoryRowsItem) {}

  /**
   * One shared listener; a click sends CategoryChanged whatever item is bound.
   */
  internal object HeaderClickListener : View.OnClickListener {
    override fun onClick(v : View) {
      CategoryChanged().send()
    }
  }

}
