/*
 * Starter for CardOrganization that first records an analytics event with the place id as
 * referrer, then registers the supplied parsers in order. Tracking runs in the constructor, so it
 * fires whenever an instance is built, even if the activity is never started.
 */
package feature.navigation

import app.BundleSerializable
import app.action.ActivityStarter
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.ui.activity.CardOrganization

class PlaceOpenedCardScreen(placeId: String, vararg parsers: BundleSerializable)
    : ActivityStarter(CardOrganization::class.java) {
    init {
        EventTracker(AnalyticsEvent.map_list_did_open_place).apply {
            addReferrer(placeId)
            track()
        }
        parsers.forEach {
            addParser(it)
        }
    }
}
