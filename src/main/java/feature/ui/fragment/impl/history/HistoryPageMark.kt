/*
 * Lists the places the user has rated. `loadItems` asks `PlaceRepository` for rated places and
 * passes them to `onDataLoaded`, and `toItems` wraps each one in a `PlaceHistoryMarkItem`. Tapping
 * a row tracks an analytics event, using the place id as referrer, and posts a `PlaceEvent` for
 * that place.
 */
package feature.ui.fragment.impl.history

import android.view.View
import com.mikepenz.fastadapter.IAdapter
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.events.PlaceEvent
import feature.db.model.Place
import feature.db.DatabaseManager.PlaceRepository
import feature.e.b.c.placehistory.PlaceHistoryMarkItem
import ru.albetro.app.R

class HistoryPageMark : HistoryPageFragment<PlaceHistoryMarkItem>() {
  override val emptyLabelRes = R.string.history_empty_mark_label
  // clicks
  private val onItemClick: (View?, IAdapter<PlaceHistoryMarkItem>, PlaceHistoryMarkItem, Int) -> Boolean = { _, _, item, _ ->
    EventTracker(AnalyticsEvent.hist_rate_did_tap_plc).apply { addReferrer(item.model.id) }.track()

    PlaceEvent(item.model.id).post()
    false
  }

  /**
   * The lambda returns false, so FastAdapter treats the click as not consumed and its default
   * handling still runs.
   */
  override fun getClickAction() = onItemClick

  override fun loadItems() {
    PlaceRepository.getRatedPlaces {
      onDataLoaded(it)
    }
  }

  override fun toItems(item: ArrayList<Place>): ArrayList<PlaceHistoryMarkItem> {
    // The list is pre-sized to the input; there is one item per place, in the same order, and
    // empty input gives an empty list.
    return ArrayList<PlaceHistoryMarkItem>(item.size).apply {
      item.forEach {
        add(PlaceHistoryMarkItem(it))
      }
    }
  }
}
