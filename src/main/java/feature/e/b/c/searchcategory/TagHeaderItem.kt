/*
 * Wraps a count-and-string pair as a tag-header list item that uses the li_header_search_tag
 * layout by default, binds through TagHeaderHolder and takes its type from idRes.
 */
package feature.e.b.c.searchcategory

import android.view.View
import com.mikepenz.fastadapter.items.ModelAbstractItem
import ru.albetro.app.R

class TagHeaderItem(model : Pair<Int, String>,
    override val layoutRes : Int = R.layout.li_header_search_tag,
    private val idRes : Int = R.id.list_item_search_category_tag_header) : ModelAbstractItem<Pair<Int, String>, TagHeaderHolder>(
    model) {
  override val type get() = idRes

  override fun getViewHolder(v : View) = TagHeaderHolder(v)
}
