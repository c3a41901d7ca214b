package feature.snippet.list

import android.view.View
import android.widget.TextView
import c.d.a.b_2.c_2

/**
 * Only the title is read, so this holder fits a SingleTextItem of any model type.
 */
class SingleTextViewHolder(view: View) : c_2<SingleTextItem<Any>>(view) {
    private val titleView = view.findViewById<TextView>(android.R.id.text1)

    override fun a(item: SingleTextItem<Any>, payloads: List<Any>) {
        titleView.text = item.title
    }

    override fun d(item: SingleTextItem<Any>) {
    }
}
