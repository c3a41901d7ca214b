/*
 * Shows a price entry with its title and cost always, and its description and serving only when
 * they are present. Each optional view gets its visibility on every bind, so a reused row never
 * shows the previous entry's text.
 */
package feature.price.list

import android.view.View
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter
import ru.albetro.app.R

class PriceViewHolder(view: View) : FastAdapter.ViewHolder<PriceItem>(view) {
    private val titleView: TextView = view.findViewById<TextView>(android.R.id.text1)!!
    private val descriptionView: TextView = view.findViewById<TextView>(android.R.id.text2)!!
    private val costView: TextView = view.findViewById<TextView>(R.id.text3)!!
    private val servingView: TextView = view.findViewById<TextView>(R.id.text4)!!

    override fun bindView(item: PriceItem, payloads: List<Any>) {
        val model = item.model
        titleView.text = model.title
        costView.text = model.cost
        var visibility = View.GONE
        if (model.description != null) {
            descriptionView.text = model.description
            visibility = View.VISIBLE
        }
        descriptionView.visibility = visibility
        // Resetting the flag to GONE keeps the description's result from carrying over to the
        // serving.
        visibility = View.GONE
        if (model.serving != null) {
            // The serving follows the cost, so a cost of "350" with the serving "200 g" reads "350
            // / 200 g".
            servingView.text = " / ${model.serving}"
            visibility = View.VISIBLE
        }
        servingView.visibility = visibility
    }

    override fun unbindView(item: PriceItem) {
    }
}
