/*
 * Shows a SnippetItem's text and toggles an icon according to the item's selection state.
 */
package feature.list

import android.view.View
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter

class SnippetViewHolder(
        view: View
) : FastAdapter.ViewHolder<SnippetItem>(view) {

    private val label = view.findViewById<TextView>(android.R.id.text1)!!
    private val icon = view.findViewById<View>(android.R.id.icon)!!

    override fun bindView(item: SnippetItem, payloads: List<Any>) {
        label.text = item.model
        // The icon is removed from the layout with GONE rather than hidden, so an unselected row
        // gives up its space.
        icon.visibility = if (item.isSelected) View.VISIBLE else View.GONE
    }

    /**
     * Does nothing, because each bind sets both the label and the icon.
     */
    override fun unbindView(item: SnippetItem) {
    }
}
