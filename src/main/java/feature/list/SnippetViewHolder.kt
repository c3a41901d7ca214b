package feature.list

import android.view.View
import android.widget.TextView
import c.d.a.b_2.c_2

class SnippetViewHolder(
        view: View
) : c_2<SnippetItem>(view) {

    private val label = view.findViewById<TextView>(android.R.id.text1)
    private val icon = view.findViewById<View>(android.R.id.icon)

    override fun a(item: SnippetItem, payloads: MutableList<Any>) {
        label.text = item.g()
        // GONE rather than INVISIBLE, so a hidden icon takes no space in the row.
        icon.visibility = if (item.f()) View.VISIBLE else View.GONE
    }

    override fun d(item: SnippetItem) {
    }
}
