/*
 * Header row for search with no model. It carries only its layout and view type, and its holder
 * binds nothing.
 */
package feature.list

import android.view.View
import com.mikepenz.fastadapter.items.AbstractItem
import ru.albetro.app.R

class SearchHeaderItem(
        override val layoutRes: Int = R.layout.list_item_header_search,
        private val typeId: Int = R.id.list_item_header_search
) : AbstractItem<SearchHeaderViewHolder>() {

    override val type: Int get() {
        return typeId
    }

    override fun getViewHolder(v: View): SearchHeaderViewHolder {
        return SearchHeaderViewHolder(v)
    }

}
