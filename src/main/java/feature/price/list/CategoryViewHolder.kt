/*
 * Shows a category's name in the first text view and its count as a decimal number in the second.
 * Unbinding does nothing because every bind overwrites both texts.
 */
package feature.price.list

import android.view.View
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter

class CategoryViewHolder(view: View) : FastAdapter.ViewHolder<CategoryItem>(view) {

    private val subtitleView: TextView = view.findViewById<TextView>(android.R.id.text2)!!
    private val titleView: TextView = view.findViewById<TextView>(android.R.id.text1)!!

    override fun bindView(item: CategoryItem, payloads: List<Any>) {
        titleView.text = item.categoryName
        subtitleView.text = item.count.toString()
    }

    override fun unbindView(item: CategoryItem) {
    }
}
