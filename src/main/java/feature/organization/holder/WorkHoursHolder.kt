/*
 * A generic list holder that shows the model's url in the workHours text view. The view is hidden
 * when the url is null or empty, and reset clears and hides it.
 */
package feature.organization.holder

import android.view.View
import android.widget.TextView
import ru.albetro.app.R
import ru.albetro.data.base.OrganizationWithActions

/**
 * View holder for organization list item.
 */
open class WorkHoursHolder<Model : OrganizationWithActions> constructor(view: View) : PlaceViewHolder<Model>(view) {
    private var workHoursView: TextView = view.findViewById<TextView>(R.id.workHours)!!

    override fun reset() {
        super.reset()

        workHoursView.visibility = View.GONE
        workHoursView.text = ""
    }

    override fun bind(model: Model) {
        super.bind(model)
        // The view's visibility follows the url: hidden for null or "", and shown for any other
        // value.
        workHoursView.visibility = if (model.url.isNullOrEmpty()) View.GONE else View.VISIBLE
        workHoursView.text = model.url
    }
}
