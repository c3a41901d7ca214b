/*
 * Puts the item's title into the first text view and ignores the model. Unbinding does nothing
 * because the next bind replaces the text.
 */
package feature.snippet.list

import android.view.View
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter

class SingleTextViewHolder(view: View) : FastAdapter.ViewHolder<SingleTextItem<Any>>(view) {
    private val titleView = view.findViewById<TextView>(android.R.id.text1)!!

    override fun bindView(item: SingleTextItem<Any>, payloads: List<Any>) {
        titleView.text = item.title
    }

    override fun unbindView(item: SingleTextItem<Any>) {
    }
}
