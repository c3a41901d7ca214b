/*
 * Shows a CityItem's title Spanned, or its plain name when the title is null. The icon is shown
 * only for a selected item.
 */
package feature.list

import android.view.View
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter

class CityViewHolder(view: View) : FastAdapter.ViewHolder<CityItem>(view) {
    private var titleView: TextView
    private var iconView: View

    init {
        // The !! fails at construction if the layout lacks text1 or icon.
        titleView = view.findViewById<TextView>(android.R.id.text1)!!
        iconView = view.findViewById<View>(android.R.id.icon)!!
    }

    override fun bindView(item: CityItem, payloads: List<Any>) {
        titleView.text = item.title ?: item.model.name
        // INVISIBLE keeps the icon's space, so the text stays in place.
        iconView.visibility = if (item.isSelected) View.VISIBLE else View.INVISIBLE
    }

    override fun unbindView(item: CityItem) {
    }
}
