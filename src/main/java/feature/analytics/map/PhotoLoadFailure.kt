/*
 * UI event that, when invoked, sends the photo-load-failure analytics event with the possibly null
 * photo id attached as "photo_id".
 */
package feature.analytics.map

import core.UiEvent
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent

class PhotoLoadFailure(private val photoId: String?) : UiEvent {
    override fun invoke() {
        EventTracker(AnalyticsEvent.did_fail_to_load_photo).run {
            addParam("photo_id", photoId)
            send()
        }
    }
}
