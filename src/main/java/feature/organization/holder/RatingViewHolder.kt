/*
 * Place row that adds five star views to the base place binding. Both reset and bind clear every
 * star first, since the base class never touches them and a recycled row would otherwise keep its
 * earlier selection. bind then selects a run of stars from the first one, sized by the review
 * count.
 */
package feature.organization.holder

import android.view.View
import ru.albetro.app.R
import ru.albetro.data.base.OrganizationWithActions

class RatingViewHolder(view: View) : PlaceViewHolder<OrganizationWithActions>(view) {

    /**
     * All five stars are required, so a layout without any of them fails when the holder is
     * created.
     */
    private val star1View = view.findViewById<View>(R.id.star1)!!
    private val star2View = view.findViewById<View>(R.id.star2)!!
    private val star3View = view.findViewById<View>(R.id.star3)!!
    private val star4View = view.findViewById<View>(R.id.star4)!!
    private val star5View = view.findViewById<View>(R.id.star5)!!

    override fun reset() {
        super.reset()
        star1View.isSelected = false
        star2View.isSelected = false
        star3View.isSelected = false
        star4View.isSelected = false
        star5View.isSelected = false
    }

    override fun bind(model: OrganizationWithActions) {
        super.bind(model)
        star1View.isSelected = false
        star2View.isSelected = false
        star3View.isSelected = false
        star4View.isSelected = false
        star5View.isSelected = false
        // A count of 3 selects stars one to three, while 0, negative values and anything above 5
        // match no branch and leave every star cleared.
        when (model.reviewCount) {
            1 -> {
                star1View.isSelected = true
            }
            2 -> {
                star1View.isSelected = true
                star2View.isSelected = true
            }
            3 -> {
                star1View.isSelected = true
                star2View.isSelected = true
                star3View.isSelected = true

            }
            4 -> {
                star1View.isSelected = true
                star2View.isSelected = true
                star3View.isSelected = true
                star4View.isSelected = true

            }
            5 -> {
                star1View.isSelected = true
                star2View.isSelected = true
                star3View.isSelected = true
                star4View.isSelected = true
                star5View.isSelected = true
            }
        }
    }
}
