package feature.price.list

import android.view.View
import android.widget.TextView
import c.d.a.b_2.c_2

class PlacePriceViewHolder(view: View) : c_2<PlacePriceItem>(view) {

    private val nameView: TextView = view.findViewById(android.R.id.text1)
    private val priceView: TextView = view.findViewById(android.R.id.text2)

    override fun a(item: PlacePriceItem, payloads: List<Any>) {
        nameView.text = item.g().title
        // dishCount is shown as plain digits, so a group with no dishes still reads "0".
        priceView.text = item.g().dishCount.toString()
    }

    override fun d(item: PlacePriceItem) {
    }
}
