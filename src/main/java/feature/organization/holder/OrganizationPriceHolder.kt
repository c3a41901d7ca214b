/*
 * Extends the work-hours holder with a price category and up to four price previews. Reset clears
 * the coins and hides every preview. Bind first shows the item and sets the coins, then hides all
 * previews. When the model is OrganizationWithPrices, it fills the previews in order from its
 * price pairs.
 */
package feature.organization.holder

import android.view.View
import feature.ui.view.PriceCoins
import feature.ui.view.layout.PricePreview
import ru.albetro.app.R
import ru.albetro.data.organization.OrganizationDetails
import ru.albetro.data.organization.OrganizationWithPrices

class OrganizationPriceHolder(view: View):
    WorkHoursHolder<OrganizationDetails>(view) {

    private var priceCoins: PriceCoins = view.findViewById<PriceCoins>(R.id.priceLayout)!!
    private val firstPreview: PricePreview = view.findViewById<PricePreview>(R.id.pricePreview1)!!
    private val secondPreview: PricePreview = view.findViewById<PricePreview>(R.id.pricePreview2)!!
    private val thirdPreview: PricePreview = view.findViewById<PricePreview>(R.id.pricePreview3)!!
    private val fourthPreview: PricePreview = view.findViewById<PricePreview>(R.id.pricePreview4)!!

    override fun reset() {
        super.reset()

        priceCoins.setValue(-1)
        firstPreview.visibility = View.GONE
        secondPreview.visibility = View.GONE
        thirdPreview.visibility = View.GONE
        fourthPreview.visibility = View.GONE
    }

    fun setItemVisibility(visibility: Int) {
        itemView.visibility = visibility
    }

    override fun bind(model: OrganizationDetails) {
        super.bind(model)

        // Bind forces the item visible, because setItemVisibility may have hidden this reused
        // holder.
        setItemVisibility(View.VISIBLE)

        this.priceCoins.setValue(model.priceCategory)
        // Hiding every preview first keeps previews from an earlier bind from staying visible when
        // this model has fewer prices.
        firstPreview.visibility = View.GONE
        secondPreview.visibility = View.GONE
        thirdPreview.visibility = View.GONE
        fourthPreview.visibility = View.GONE

        // The cursor walks first to fourth. With two pairs, the first two previews are shown and
        // the third and fourth stay hidden. Each pair's parts must be Strings, or the casts throw.
        var preview = firstPreview
        if (model is OrganizationWithPrices) {
            for (pair in model.prices) {
                preview.setTitleAndPrice(pair.first as String, pair.second as String)

                preview.visibility = View.VISIBLE
                preview = when (preview) {
                    firstPreview -> secondPreview
                    secondPreview -> thirdPreview
                    thirdPreview -> fourthPreview
                    // Once the fourth preview is filled, bind returns, so a fifth or later pair is
                    // ignored.
                    fourthPreview -> return
                    else -> preview
                }

            }
        }
    }
}
