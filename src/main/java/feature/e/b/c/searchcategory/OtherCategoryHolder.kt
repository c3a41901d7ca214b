package feature.e.b.c.searchcategory

import android.view.View
import android.widget.TextView
import c.d.a.b_2.c_2

class OtherCategoryHolder(v : View) : c_2<OtherCategoryItem>(v) {


  override fun a(item : OtherCategoryItem, payloads : List<Any>) {
    // The layout root must be a TextView or this cast throws.
    val tv = a_4 as TextView
    tv.text = item.g().name
  }

  override fun d(item : OtherCategoryItem) {}

}
