/*
 * Shows one search result either as a priced entry or as a group. With a cost, it shows the cost
 * and an optional serving and hides the count; without one, it shows the dish count and hides the
 * whole cost row. The breadcrumb line appears only when the model has a parent. Every view's
 * visibility is set on each bind because holders are reused.
 */
package feature.price.list

import android.view.View
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter
import ru.albetro.app.R

class PriceSearchViewHolder(view: View) : FastAdapter.ViewHolder<PriceSearchItem>(view) {
    private val titleView: TextView = view.findViewById<TextView>(android.R.id.text1)!!
    private val countView: TextView = view.findViewById<TextView>(R.id.countText)!!
    private val descriptionView: TextView = view.findViewById<TextView>(android.R.id.text2)!!
    private val costView: TextView = view.findViewById<TextView>(R.id.text3)!!
    private val servingView: TextView = view.findViewById<TextView>(R.id.text4)!!
    private val servingLayoutView: View = view.findViewById<View>(R.id.servingLayout)!!

    override fun bindView(item: PriceSearchItem, payloads: List<Any>) {
        val model = item.model
        titleView.text = model.title
        val parent = model.hasParent()
        if (parent) {
            descriptionView.text = model.getBreadcrumb()
        }
        // Without a parent, the old breadcrumb text stays in the view but is hidden.
        descriptionView.visibility = if (parent) View.VISIBLE else View.GONE
        if (model.cost != null) {
            countView.visibility = View.GONE
            costView.text = model.cost
            var visibility = View.GONE
            if (model.serving != null) {
                // The leading " / " places the serving right after the cost, so a serving of "200
                // g" reads "300 / 200 g".
                servingView.text = " / ${model.serving}"
                visibility = View.VISIBLE
            }
            servingView.visibility = visibility
            servingLayoutView.visibility = View.VISIBLE
        } else {
            // A dish count of 0 or less hides the count view.
            countView.visibility = if (model.dishCount > 0) {
                countView.text = model.dishCount.toString()
                View.VISIBLE
            } else View.GONE
            servingLayoutView.visibility = View.GONE
        }
    }

    override fun unbindView(item: PriceSearchItem) {
    }
}
