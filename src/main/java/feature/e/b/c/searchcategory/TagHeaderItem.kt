package feature.e.b.c.searchcategory

import android.view.View
import c.d.a.x.b_2
import ru.albetro.app.R

/**
 * The pair's Int is the count for the plural label; the String goes to the image loader.
 */
class TagHeaderItem(model : Pair<Int, String>,
    private val layoutRes : Int = R.layout.li_header_search_tag,
    private val idRes : Int = R.id.list_item_search_category_tag_header) : b_2<Pair<Int, String>, TagHeaderHolder>(
    model) {
  override fun b() = layoutRes

  override fun getType() = idRes

  override fun a(v : View) = TagHeaderHolder(v)
}
