/*
 * Lists the places the user has viewed. Data comes from `PlaceRepository.getViewedPlaces` into
 * `onDataLoaded`. Each place becomes a `PlaceHistoryViewItem` carrying the analytics events for
 * its phone and booking buttons. Tapping a row tracks an event with the place id as referrer and
 * posts a `PlaceEvent`.
 */
package feature.ui.fragment.impl.history

import android.view.View
import com.mikepenz.fastadapter.IAdapter
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.events.PlaceEvent
import feature.db.model.Place
import feature.db.DatabaseManager.PlaceRepository
import feature.e.b.c.placehistory.PlaceHistoryViewItem
import ru.albetro.app.R

class HistoryPageViews : HistoryPageFragment<PlaceHistoryViewItem>() {
  override val emptyLabelRes = R.string.history_empty_view_label
  // clicks
  private val onItemClick: (View?, IAdapter<PlaceHistoryViewItem>, PlaceHistoryViewItem, Int) -> Boolean = { _, _, item, _ ->
    EventTracker(AnalyticsEvent.hist_view_did_tap_plc).apply { addReferrer(item.model.id) }.track()

    PlaceEvent(item.model.id).post()
    false
  }

  override fun getClickAction() = onItemClick

  override fun loadItems() {
    PlaceRepository.getViewedPlaces {
      onDataLoaded(it)
    }
  }

  override fun toItems(item: ArrayList<Place>): ArrayList<PlaceHistoryViewItem> {
    return ArrayList<PlaceHistoryViewItem>(item.size).apply {
      item.forEachIndexed { i, it ->
        add(PlaceHistoryViewItem(it, AnalyticsEvent.hist_view_plc_did_tap_phone_btn to AnalyticsEvent.hist_view_plc_did_tap_booking).apply {
          // Only the first row starts selected; for three places, index 0 is selected and indices
          // 1 and 2 are not, and an empty list selects nothing.
          if (i == 0) selected = true
        })
      }
    }
  }
}
