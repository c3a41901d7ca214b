/*
 * Shows a price category group's title and its dish count as text. Unbinding does nothing because
 * each bind replaces both values.
 */
package feature.price.list

import android.view.View
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter

class PlacePriceViewHolder(view: View) : FastAdapter.ViewHolder<PlacePriceItem>(view) {

    private val nameView: TextView = view.findViewById<TextView>(android.R.id.text1)!!
    private val priceView: TextView = view.findViewById<TextView>(android.R.id.text2)!!

    override fun bindView(item: PlacePriceItem, payloads: List<Any>) {
        nameView.text = item.model.title
        priceView.text = item.model.dishCount.toString()
    }

    override fun unbindView(item: PlacePriceItem) {
    }
}
