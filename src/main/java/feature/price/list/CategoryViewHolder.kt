package feature.price.list

import android.view.View
import android.widget.TextView
import c.d.a.b_2.c_2

class CategoryViewHolder(view: View) : c_2<CategoryItem>(view) {

    private val subtitleView: TextView = view.findViewById(android.R.id.text2)
    private val titleView: TextView = view.findViewById(android.R.id.text1)

    override fun a(item: CategoryItem, payloads: List<Any>) {
        titleView.text = item.categoryName
        // The count is shown as plain digits, so zero still shows as "0" instead of hiding.
        subtitleView.text = item.count.toString()
    }

    override fun d(item: CategoryItem) {
    }
}
