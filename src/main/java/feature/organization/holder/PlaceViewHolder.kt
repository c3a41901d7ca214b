/*
 * Base holder for place rows. reset puts a row in its loading state, with the stub visible and the
 * texts cleared. bind fills the name, address, rating and photo, tags the item view with the place
 * id and name, and then hides the stub. Subclasses extend both methods and call super.
 */
package feature.organization.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import feature.address.AddressFormatter
import ru.albetro.app.R
import ru.albetro.data.base.OrganizationInfo

open class PlaceViewHolder<in Model : OrganizationInfo>(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Reuses PlacePreviewHolder on this same view for the rating and photo; it is not a separate
     * list row.
     */
    private val ratingView = PlacePreviewHolder(view)
    private val previewLoadingView = view.findViewById<View>(R.id.previewLoadingStub)!!
    private val nameView = view.findViewById<TextView>(R.id.name)!!
    private val addressView = view.findViewById<TextView>(R.id.address)!!

    init {
        itemView.id = R.id.organization_stub
    }

    open fun reset() {
        nameView.text = ""
        addressView.text = ""
        ratingView.reset()
        previewLoadingView.visibility = View.VISIBLE
    }

    open fun bind(model: Model) {
        ratingView.bindRating(Pair(model.phone, model.rating))
        nameView.text = model.name
        var address = AddressFormatter.format(model.location)
        // A formatted location "X" with the address "Y" gives "X • Y", and a null location leaves
        // only "Y".
        address = if (address != null) "$address • " else ""
        address += model.address
        addressView.text = address
        // Tags let code that holds only the item view read the place id and name back.
        itemView.setTag(R.id.list_item_place_id, model.id)
        itemView.setTag(R.id.list_item_place_name, model.name)
        previewLoadingView.visibility = View.GONE
    }
}
