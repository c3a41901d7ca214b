/*
 * List item for one OrganizationSection offer of a place, with a one-shot open flag.
 * PlaceOfferViewHolder reads the flag through isOpen and clears it through setOpen when it binds
 * the item.
 */
package feature.list

import android.view.View
import androidx.annotation.LayoutRes
import com.mikepenz.fastadapter.items.AbstractItem
import ru.albetro.app.R
import ru.albetro.data.organization.OrganizationSection

class PlaceOfferItem(
        val placeId: String?,
        val offer: OrganizationSection,
        open: Boolean = false,
        @LayoutRes override val layoutRes: Int = R.layout.list_item_place_offer,
        override val type: Int = R.id.list_item_offer
) : AbstractItem<PlaceOfferViewHolder>() {

    /**
     * Starts from the constructor argument and can change later only through setOpen.
     */
    private var open: Boolean = open
        set
    get

    val isOpen: Boolean get() = open

    override fun getViewHolder(v: View): PlaceOfferViewHolder = PlaceOfferViewHolder(v)

    /**
     * Two items are equal only when all five fields match, including open. Clearing the flag
     * during bind therefore changes equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PlaceOfferItem) return false

        if (placeId != other.placeId) return false
        if (offer != other.offer) return false
        if (open != other.open) return false
        if (layoutRes != other.layoutRes) return false
        if (type != other.type) return false

        return true
    }

    /**
     * Uses the same five fields as equals with factor 31. A null placeId adds 0, and open adds 1
     * or 0.
     */
    override fun hashCode(): Int {
        var result = placeId?.hashCode() ?: 0
        result = 31 * result + offer.hashCode()
        result = 31 * result + if (open) 1 else 0
        result = 31 * result + layoutRes.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "PlaceOfferItem(placeId=$placeId, offer=$offer, open=$open, layoutRes=${layoutRes}, type=${type})"
    }

    /**
     * Changes the mutable flag, so the result of equals and hashCode changes afterwards.
     */
    fun setOpen(open: Boolean) {
        this.open = open
    }

}
