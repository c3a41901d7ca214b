/*
 * Makes the row's root view a horizontal list with spacing on every side, and swaps in the item's
 * adapter on each bind.
 */
package feature.list

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import feature.decoration.SpacingItemDecoration
import ru.albetro.app.R

class NestedListViewHolder(view: View) : FastAdapter.ViewHolder<NestedListItem>(view) {
    init {
        // The cast throws if the layout root isn't a RecyclerView. The layout manager and
        // decoration are set once per holder, so rebinding doesn't stack decorations.
        with(itemView as RecyclerView) {
            layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(
                SpacingItemDecoration(
                    view.context.resources.getDimensionPixelOffset(R.dimen.base_spacing_x2),
                    LinearLayoutManager.HORIZONTAL,
                    true
                )
            )
        }
    }

    @SuppressLint("SetTextI18n")
    override fun bindView(item: NestedListItem, payloads: List<Any>) {
        (itemView as RecyclerView).adapter = item.model
    }

    /**
     * The adapter stays attached until the next bind replaces it.
     */
    override fun unbindView(item: NestedListItem) {
    }
}
