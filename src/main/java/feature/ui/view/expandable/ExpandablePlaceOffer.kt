/*
 * Expandable section for one organization offer. It binds the offer's title and data and stores
 * the place id and offer id as tags. On expansion it sends an analytics event with the offer id,
 * at most once per setOffer call.
 */
package feature.ui.view.expandable

import android.content.Context
import android.util.AttributeSet
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import ru.albetro.app.R
import ru.albetro.data.organization.OrganizationSection

class ExpandablePlaceOffer : ExpandableLayout<ExpandablePlaceOfferView>  {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setOffer(data: OrganizationSection, id: String?) {
        bind(data.title, data)
        // A null id means onExpanded never sends the event for this offer.
        setTag(R.string.tag_id, id)
        setTag(R.string.tag_object, data.id)
    }

    override fun onExpanded(content: ExpandablePlaceOfferView) {
        val id = getTag(R.string.tag_id)
        if(id != null && id is String) {
            // Clearing the tag makes later expansions skip the event until setOffer is called
            // again.
            setTag(R.string.tag_id, null)
            val eventTracker = EventTracker(AnalyticsEvent.plco_did_expand_offer)
            eventTracker.addParam("offer_id", getTag(R.string.tag_object))
            eventTracker.send()
        }
    }
}
