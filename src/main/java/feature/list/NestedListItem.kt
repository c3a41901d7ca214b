/*
 * Wraps a whole RecyclerView adapter as a single row so a horizontal list can sit inside the outer
 * list. By default it uses the notification header id as its type.
 */
package feature.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.ModelAbstractItem
import ru.albetro.app.R

class NestedListItem(
    model: RecyclerView.Adapter<*>,
    override val layoutRes: Int = R.layout.wrapper_list,
    private val typeId: Int = R.id.list_item_notification_header
) : ModelAbstractItem<RecyclerView.Adapter<*>, NestedListViewHolder>(model) {

    override val type: Int get() {
        return typeId
    }

    override fun getViewHolder(v: View): NestedListViewHolder {
        return NestedListViewHolder(v)
    }

}
